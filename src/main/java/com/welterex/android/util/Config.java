/*
 * Global settings; IS_DEBUG controls whether raw server responses are logged.
 */
package com.welterex.android.util;

public class Config {

    public static String LOG_TAG = "agent";

    /**
     * 调试模式
     */
    public static boolean IS_DEBUG = false;

    // 融云token
    public static String RY_TOKEN = "YOUR_RY_TOKEN";
}
