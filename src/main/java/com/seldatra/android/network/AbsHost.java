/*
 * Chooses a base URL from a process-wide environment number and joins path parts onto it.
 * Subclasses supply one host per environment; getHost reads the shared static sEnv, so one inject
 * call switches every subclass at once.
 */
package com.seldatra.android.network;

import android.text.TextUtils;

import java.util.Locale;

public abstract class AbsHost {
    /**
     * Static, so it is shared by all subclasses; it stays 0 (the pro host) until inject is called.
     */
    private static int sEnv = 0;

    public static void inject(int env) {
        // Negative values are clamped to 0.
        if (env < 0) sEnv = 0;
        else sEnv = env;
    }

    public static int env() {
        return sEnv;
    }

    public String getHost() {
        // 1 maps to yz, 2 to qa, 3 to dev; 0 and any value above 3 fall through to pro.
        switch (sEnv) {
            case 1: {
                return yz();
            }
            case 2: {
                return qa();
            }
            case 3: {
                return dev();
            }
            case 0:
            default: {
                return pro();
            }
        }
    }

    public String api(String... splices) {
        return url(getHost(), splices);
    }

    public String url(String host, String... splices) {
        StringBuilder sb = new StringBuilder();
        if (splices != null && splices.length > 0) {
            for (String s : splices) {
                // Null or empty parts are skipped, and no slashes are trimmed: host H with parts
                // "a", "", "b" gives H/a/b.
                if (!TextUtils.isEmpty(s)) sb.append("/").append(s);
            }
        }
        return String.format(Locale.US, "%s%s", host, sb.toString());
    }

    /**
     * 开发
     */
    public abstract String dev();

    /**
     * 正式
     */
    public abstract String pro();

    /**
     * 测试
     */
    public abstract String qa();

    /**
     * 验证
     */
    public abstract String yz();
}
