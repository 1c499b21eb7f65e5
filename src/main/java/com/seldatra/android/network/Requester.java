/*
 * Subclass adding nothing, so its static calls resolve to RequestManager's methods.
 */
package com.seldatra.android.network;

public class Requester extends RequestManager {
}
