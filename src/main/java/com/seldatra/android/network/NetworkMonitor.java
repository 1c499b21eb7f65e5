/*
 * Caches whether the device has a connection and its type, reading ConnectivityManager only when
 * the cache is missing or stale. available drives refreshes: the first call runs check, which
 * reads the active NetworkInfo and passes it to parse to fill the static fields. An available
 * result is never rechecked by available itself; an unavailable result is rechecked after repeated
 * queries, counted in fCount. isWIFI and convertTypeName go through available first, so they
 * trigger the same refresh logic. Type numbers come from checkType, which splits mobile networks
 * into 2G, 3G or 4G with getMobileSubType, and convertTypeName turns them into display names.
 */
package com.seldatra.android.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.seldatra.android.AppRuntime;

public class NetworkMonitor {

    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_TYPE_2_G = 2;
    public static final int NETWORK_TYPE_3_G = 3;
    public static final int NETWORK_TYPE_4_G = 4;
    /**
     * Counts available calls that returned a cached false since the last parse.
     */
    private static int fCount = 0;
    /**
     * Stays false while the network-state permission is denied, because check returns before parse
     * runs.
     */
    private static boolean isParsed = false; //是否初始化过
    private static boolean available = false;
    /**
     * -1 until parsed, and when parse gets null NetworkInfo.
     */
    private static int type = -1;
    private static String typeName = null;

    @SuppressLint("SwitchIntDef")
    public static boolean available() {
        // Without permission isParsed never turns true, so every call retries check and returns
        // the default false.
        if (!isParsed) {
            check();
        } else if (fCount > 2) {
            check();
        } else if (!available) {
            // A cached true skips every branch, so it is only refreshed by an outside call to
            // parse or check.
            fCount++;
        }
        return available;
    }

    public static boolean isWIFI() {
        return available() && type == NETWORK_WIFI;
    }

    public static void parse(NetworkInfo networkInfo) {
        // 可用
        available = networkInfo != null && networkInfo.isConnected();
        // 网络类型
        type = networkInfo == null ? -1 : checkType(networkInfo);
        // For -1 or 0 this yields the default unknown name.
        typeName = convertTypeName(type);

        isParsed = true;
        // Resetting the counter restarts the count toward the next forced recheck.
        fCount = 0;
    }

    @SuppressLint("MissingPermission")
    public static void check() {
        Context context = AppRuntime.app();
        //检查权限
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE)) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // May be null when no network is active; parse then records unavailable and type -1.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        parse(networkInfo);
    }

    /**
     * 返回网络类型（WIFI、2G、3G、4G）
     */
    @SuppressLint("SwitchIntDef")
    public static String convertTypeName() {
        // Called only to refresh the cache if needed; its return value is ignored.
        available();
        return typeName;
    }

    private static int checkType(NetworkInfo networkInfo) {
        try {
            // A disconnected network reports unknown (0) even though it has a type.
            if (networkInfo != null && networkInfo.isConnected()) { //判断网络是否已经连接

                int netType = networkInfo.getType();
                //WIFI网络
                if (netType == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI;
                //手机网络
                if (netType == ConnectivityManager.TYPE_MOBILE) {
                    return getMobileSubType(AppRuntime.app());
                }
            }
        } catch (Exception e) {
            // Any exception is logged through NetLog, which prints only when OPEN, and the type
            // becomes unknown.
            NetLog.e("checkType, FAILED, ", e);
        }
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * 获取移动网络类型（wifi以外）
     *
     * @return 网络类型
     */
    private static int getMobileSubType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // With no TelephonyManager the subtype cannot be read, so it is reported as unknown.
        if (telephonyManager == null) return NETWORK_TYPE_UNKNOWN;

        //获取移动网络类型（wifi以外）
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:      // API level 1
            case TelephonyManager.NETWORK_TYPE_EDGE:      // API level 1
            case TelephonyManager.NETWORK_TYPE_CDMA:      // API level 1
            case TelephonyManager.NETWORK_TYPE_1xRTT:     // API level 1
            case TelephonyManager.NETWORK_TYPE_IDEN:      // API level 8
                return NETWORK_TYPE_2_G;

            case TelephonyManager.NETWORK_TYPE_UMTS:        // API level 1
            case TelephonyManager.NETWORK_TYPE_EVDO_0:      // API level 1
            case TelephonyManager.NETWORK_TYPE_EVDO_A:      // API level 1
            case TelephonyManager.NETWORK_TYPE_HSDPA:       // API level 1
            case TelephonyManager.NETWORK_TYPE_HSUPA:       // API level 1
            case TelephonyManager.NETWORK_TYPE_HSPA:        // API level 1
            case TelephonyManager.NETWORK_TYPE_EVDO_B:      // API level 9
            case TelephonyManager.NETWORK_TYPE_EHRPD:       // API level 11
            case TelephonyManager.NETWORK_TYPE_HSPAP:       // API level 13
                return NETWORK_TYPE_3_G;

            // LTE is the only subtype mapped to 4G; any subtype not listed above returns unknown.
            case TelephonyManager.NETWORK_TYPE_LTE:         // API level 11
                return NETWORK_TYPE_4_G;

            default:
                return NETWORK_TYPE_UNKNOWN;
        }
    }

    @SuppressLint("SwitchIntDef")
    private static String convertTypeName(int netWorkType) {
        // Both -1 and 0 land in the default branch and get the same unknown name.
        switch (netWorkType) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_TYPE_2_G:
                return "2G";
            case NETWORK_TYPE_3_G:
                return "3G";
            case NETWORK_TYPE_4_G:
                return "4G";
            default:
                return "未知";
        }
    }
}
