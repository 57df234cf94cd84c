/*
 * Saves and loads string settings with one setter/getter pair per setting. Each pair uses its key
 * both as the file name and as the entry name, so both halves must use the same key or reads will
 * miss writes. Getters fall back to "", so an unset value and a stored empty string look the same.
 * Setters call commit, which writes synchronously on the calling thread, and they ignore its
 * boolean result.
 */
package com.welterex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each key is stored in its own preferences file, named after the key itself and opened with
 * MODE_PRIVATE.
 */
public class PreferenceUtils {

    /**
     * These keys are public and not final; reassigning one at runtime sends later reads and writes
     * to a different file, and values saved under the old key are no longer found.
     */
    public static String KEY_LOGIN_USER = "login_user";
    public static String KEY_MY_CENTER = "my_center";
    public static String KEY_RC_TOKEN = "key_rc_token";
    public static String KEY_HOME_BANNER = "key_home_banner";
    public static String KEY_HOME_ARTICLES_TITLE = "key_home_articles_title";
    public static String KEY_HOME_ARTICLES_LIST = "key_home_articles_list";
    public static String KEY_API_HOST = "key_api_host";

    /**
     * HtmlUrls reads the host only once, when it initializes, so saving a new host here does not
     * update URLs it has already built.
     */
    public static void setApiHost(Context context, String apiHost) {
        SharedPreferences sp = context.getSharedPreferences(KEY_API_HOST,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_API_HOST, apiHost);
        editor.commit();
    }

    public static String getApiHost(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_API_HOST,
                Context.MODE_PRIVATE);
        // An empty default turns every HtmlUrls entry into a relative path.
        return sp.getString(KEY_API_HOST, "");
    }

    /**
     * The home banner, article title and article list are each kept in a separate file, so
     * clearing one does not affect the others.
     */
    public static void setHomeBanner(Context context, String homeBanner) {
        SharedPreferences sp = context.getSharedPreferences(KEY_HOME_BANNER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_HOME_BANNER, homeBanner);
        editor.commit();
    }

    public static String getHomeBanner(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_HOME_BANNER,
                Context.MODE_PRIVATE);
        return sp.getString(KEY_HOME_BANNER, "");
    }

    public static void setHomeArticlesTitle(Context context, String homeArticlesTitle) {
        SharedPreferences sp = context.getSharedPreferences(KEY_HOME_ARTICLES_TITLE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_HOME_ARTICLES_TITLE, homeArticlesTitle);
        editor.commit();
    }

    public static String getHomeArticlesTitle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_HOME_ARTICLES_TITLE,
                Context.MODE_PRIVATE);
        return sp.getString(KEY_HOME_ARTICLES_TITLE, "");
    }

    public static void setHomeArticlesList(Context context, String homeArticlesList) {
        SharedPreferences sp = context.getSharedPreferences(KEY_HOME_ARTICLES_LIST,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_HOME_ARTICLES_LIST, homeArticlesList);
        editor.commit();
    }

    public static String getHomeArticlesList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_HOME_ARTICLES_LIST,
                Context.MODE_PRIVATE);
        return sp.getString(KEY_HOME_ARTICLES_LIST, "");
    }

    /**
     * Stores whatever string the caller passes; any serialization of the user is done by the
     * caller.
     */
    public static void setLoginUser(Context context, String loginUser) {
        SharedPreferences sp = context.getSharedPreferences(KEY_LOGIN_USER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LOGIN_USER, loginUser);
        editor.commit();
    }

    public static String getLoginUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_LOGIN_USER,
                Context.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN_USER, "");
    }
    public static void setKeyMyCenter(Context context, String myCenter) {
        SharedPreferences sp = context.getSharedPreferences(KEY_MY_CENTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_MY_CENTER, myCenter);
        editor.commit();
    }

    public static String getKeyMyCenter(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_MY_CENTER, Context.MODE_PRIVATE);
        return sp.getString(KEY_MY_CENTER, "");
    }
    /**
     * RongCloudUtils stores a fetched token here and writes "" after connect error 31004; connect
     * treats "" as no token and fetches a new one.
     */
    public static void setKeyRcToken(Context context, String rcToken) {
        SharedPreferences sp = context.getSharedPreferences(KEY_RC_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_RC_TOKEN, rcToken);
        editor.commit();
    }

    /**
     * A non-empty result makes connect skip the token request and connect directly.
     */
    public static String getKeyRcToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_RC_TOKEN, Context.MODE_PRIVATE);
        return sp.getString(KEY_RC_TOKEN, "");
    }
}
