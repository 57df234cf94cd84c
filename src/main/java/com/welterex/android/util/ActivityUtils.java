package com.welterex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welterex.android.WebViewActivity;
import com.welterex.android.fragment.WebViewFragment;

/**
 * 页面跳转工具类
 */
public class ActivityUtils {

    /**
     * Opens cls. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK. A null context
     * does nothing.
     */
    public static void startActivity(Context context, Class<?> cls) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        start(context, intent);
    }

    /**
     * Opens WebViewActivity with the title and url as the WebViewFragment.KEY_TITLE and KEY_URL
     * extras. The title WebViewActivity.NAV_TITLE_BAR shows its title bar.
     */
    public static void startWebViewActivity(Context context, String title, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewFragment.KEY_TITLE, title);
        intent.putExtra(WebViewFragment.KEY_URL, url);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
