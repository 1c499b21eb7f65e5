/*
 * Check run against a Request, returning a boolean decision.
 */
package com.seldatra.android.network;

public interface IRequestInterceptor {
    boolean proceed(Request request);
}
