/*
 * Deprecated alias of LiveRequester that adds no members.
 */
package com.seldatra.android.network;

@Deprecated
public class LiveDataRequest extends LiveRequester {
}
