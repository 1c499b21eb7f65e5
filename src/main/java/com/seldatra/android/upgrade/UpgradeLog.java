/*
 * Passes every message to Log.d under the fixed UPGRADE tag.
 */
package com.seldatra.android.upgrade;

import com.seldatra.android.common.analyse.Log;

public class UpgradeLog {
    private static final String TAG = "UPGRADE";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
