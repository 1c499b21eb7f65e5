/*
 * Defaults allow one alert per day and one per version; getKey then reads DAY_1_1.
 */
package com.seldatra.android.upgrade.check;

/**
 * 提示策略：每 frequency 个周期最多提示一次，同一版本最多提示 maxTimes 次
 */
public class AlertStrategy {
    public enum Type {
        DAY
    }

    public Type type = Type.DAY;
    public int frequency = 1;
    public int maxTimes = 1;

    /**
     * 策略标识，不含逗号
     */
    public String getKey() {
        return type.name() + "_" + frequency + "_" + maxTimes;
    }
}
