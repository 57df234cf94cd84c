package com.welterex.android.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Verification {

    /** 大陆手机号: 11 位, 1 开头, 第二位 3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 密码: 6-16 位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /**
     * For example "13812345678" is true, and "12812345678" or null is false.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * For example "abc123" is true, and "abc12", "abc 123" or null is false.
     */
    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
