/*
 * Pins down the signature that ApiRequest.sign builds from the request params and the passport
 * object, and the MD5 form it uses. Each test builds a fresh passport, since sign changes the
 * passport it is given. Each expected signature is string2MD5 of a known string wrapped in
 * APP_SECRET on both sides.
 */
package com.welterex.android.network;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of ApiRequest.sign and string2MD5 that the gateway checks. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestSignTest {

    private static JSONObject passport(String session) {
        JSONObject passport = new JSONObject();
        passport.put("appKey", "K");
        passport.put("timestamp", "2026-12-17 10:00:00");
        passport.put("format", "json");
        passport.put("locale", "zh_CN");
        passport.put("signMethod", "md5");
        passport.put("code", "C");
        if (session != null) {
            passport.put("session", session);
        }
        return passport;
    }

    @Test
    public void signsSortedKeysBetweenSecretsAndTakesParamsOutOfThePassport() {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("Z", "upper");
        JSONObject passport = passport(null);
        JSONObject paramsJson = new JSONObject();

        String sign = ApiRequest.sign(params, passport, paramsJson);

        String s = ApiRequest.APP_SECRET;
        // Keys from params and passport are sorted together in Java string order, upper case
        // first: Z, a, appKey, b, code, format, locale, signMethod, timestamp. Each key is joined
        // to its value with no separator.
        String expected = s + "Zuppera1appKeyKb2codeCformatjsonlocalezh_CNsignMethodmd5timestamp2026-12-17 10:00:00" + s;
        assertEquals(ApiRequest.string2MD5(expected), sign);
        // Params are signed, but they go into paramsJson and never into the passport.
        assertFalse(passport.containsKey("a") || passport.containsKey("b") || passport.containsKey("Z"));
        assertEquals("1", paramsJson.getString("a"));
        assertEquals("upper", paramsJson.getString("Z"));
    }

    @Test
    public void emptySessionIsLeftOutAndAGivenOneIsSignedAndKept() {
        HashMap<String, String> params = new HashMap<>();
        // An empty session is dropped: it is not put in the passport, and the signature equals one
        // made with null params.
        params.put("session", "");
        JSONObject passport = passport(null);
        String sign = ApiRequest.sign(params, passport, new JSONObject());
        assertFalse(passport.containsKey("session"));
        assertEquals(ApiRequest.sign(null, passport(null), new JSONObject()), sign);

        // A given session is both put in the passport and signed, sorted between locale and
        // signMethod.
        params.put("session", "abcdef0123456789");
        passport = passport(null);
        sign = ApiRequest.sign(params, passport, new JSONObject());
        assertTrue(passport.containsKey("session"));
        String s = ApiRequest.APP_SECRET;
        assertEquals(ApiRequest.string2MD5(s + "appKeyKcodeCformatjsonlocalezh_CNsessionabcdef0123456789"
                + "signMethodmd5timestamp2026-12-17 10:00:00" + s), sign);
    }

    @Test
    public void md5IsThirtyTwoLowercaseHexOfUtf8() {
        // The cases are empty input, ASCII, and a multi-byte UTF-8 character; each result must be
        // 32 lowercase hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ApiRequest.string2MD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ApiRequest.string2MD5("abc"));
        assertEquals("aed1dfbc31703955e64806b799b67645", ApiRequest.string2MD5("中"));
    }
}
