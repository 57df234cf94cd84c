/*
 * Bridge object exposed to WebView JavaScript; closeWebview finishes the hosting screen, so the
 * context must be an Activity.
 */
package com.welterex.android.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptObject {

    private Context mContxt;

    public JavaScriptObject(Context mContxt) {
        this.mContxt = mContxt;
    }

    @JavascriptInterface
    public void closeWebview() {
        ((Activity)mContxt).finish();
    }

}
