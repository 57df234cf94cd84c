/*
 * Checks WebViewActivity as opened from an article row and from the orders tab, through
 * Robolectric's ShadowWebView. The article test reads the loaded URL, the title from the chrome
 * client, the session cookies and the back key. It then reopens the same intent to test the broker
 * bridge's close call. The rules test drives the WebViewClient directly: an ordinary link, tel:
 * links with and without CALL_PHONE, and the login redirect that logs out.
 */
package com.welterex.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welterex.android.account.LoginActivity;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.JavaScriptObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen, from an article row and the orders tab. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Sends a down event, then an up event, as a real key press does, so a handler that acts on
     * either one is reached.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void articlePageTitleBridgeCookiesAndBack() {
        AppHost.register("abc123");
        String session = BaseApplication.getInstance().getSession();
        ListView list = AppHost.start().findViewById(R.id.list_view);
        AppHost.until("articles", () -> list.getAdapter().getCount() > 0);
        // The row is built from the adapter rather than taken from the list's children, so it
        // exists even if the list has not laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_item).performClick();
        Intent intent = AppHost.nextStarted();
        WebViewActivity page = AppHost.open(intent);
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView sw = shadowOf(web);

        assertEquals(AppHost.gateway().getHostUrl() + "brokerApp/article.html?id=1", sw.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_title_left).getVisibility());
        sw.getWebChromeClient().onReceivedTitle(web, "文章");
        // The new title is read only after the idle has let the main looper run.
        AppHost.idle(50);
        assertEquals("文章", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
        // The session yields two cookies: ehl.mobile with the whole session and ehl.mobile__JK
        // with its first 8 characters, so abcdef0123456789 gives abcdef01.
        assertEquals("ehl.mobile=" + session + "; ehl.mobile__JK=" + session.substring(0, 8),
                CookieManager.getInstance().getCookie(sw.getLastLoadedUrl()));

        sw.pushEntryToHistory("a");
        sw.pushEntryToHistory("b");
        // With two history entries, the first back press goes back within the page and keeps the
        // screen open; the second finishes it.
        back(page);
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());

        WebView again = AppHost.<WebViewActivity>open(intent).findViewById(R.id.web_view);
        ((JavaScriptObject) shadowOf(again).getJavascriptInterface("broker")).closeWebview();
        assertTrue(((Activity) again.getContext()).isFinishing());
    }

    @Test
    public void webPageRules() {
        AppHost.register("abc123");
        MainActivity main = (MainActivity) AppHost.start();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        WebViewActivity page = AppHost.open(AppHost.nextStarted());
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient c = shadowOf(web).getWebViewClient();
        // The orders page shows no title bar.
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_layout).getVisibility());

        // An ordinary http link is left to the WebView. This page has no broker bridge and no
        // cookie for that host.
        assertFalse(c.shouldOverrideUrlLoading(web, "http://a.example/"));
        assertNull(shadowOf(web).getJavascriptInterface("broker"));
        assertNull(CookieManager.getInstance().getCookie("http://a.example/"));

        // tel: links are taken over only once CALL_PHONE is granted. Without it, nothing starts
        // and the WebView keeps the URL.
        assertFalse(c.shouldOverrideUrlLoading(web, "tel:10086"));
        assertNull(AppHost.nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(c.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Intent.ACTION_CALL, AppHost.nextStarted().getAction());

        // The login redirect is taken over: it clears the session, finishes only this page (not
        // MainActivity) and starts LoginActivity.
        assertTrue(c.shouldOverrideUrlLoading(web, HtmlUrls.LOGIN_REDIRECT_URL));
        assertNull(BaseApplication.getInstance().getSession());
        assertTrue(page.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
