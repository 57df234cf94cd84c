/*
 * Follows the app from SplashActivity to MainActivity and checks the tab bar's login rules. The
 * first test clears the in-memory session and the stored API host, so the start must refill both.
 * The second points ApiRequest.BASE_URL at an address with no gateway and expects the splash to
 * stay. The tab test taps TabWidget children by index: 1 leads to the orders page and 2 to the
 * user centre.
 */
package com.welterex.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;

import com.welterex.android.account.LoginActivity;
import com.welterex.android.fragment.UserCenterFragment;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start through the splash, and the main tabs logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startStoresTheHostRestoresTheSessionAndOpensMain() {
        AppHost.register("abc123");
        String session = BaseApplication.getInstance().getSession();
        BaseApplication.getInstance().setSession(null);
        // With the stored host and the session emptied, the start must fetch the host from the
        // gateway and restore the session saved by register.
        PreferenceUtils.setApiHost(RuntimeEnvironment.getApplication(), "");

        Activity showing = AppHost.start();

        assertTrue(showing instanceof MainActivity);
        assertEquals(AppHost.gateway().getHostUrl(), PreferenceUtils.getApiHost(showing));
        assertEquals(session, BaseApplication.getInstance().getSession());
    }

    @Test
    public void firstStartWithoutTheGatewayToastsAndStaysOffMain() {
        AppHost.gateway();
        // Set after gateway() so that this address is the one the splash asks.
        ApiRequest.BASE_URL = "http://127.0.0.1:9/open/gateway";

        Activity showing = AppHost.start();

        assertTrue(showing instanceof SplashActivity);
        assertEquals("获取域名地址失败", ShadowToast.getTextOfLatestToast());
        // No screen after the splash is started.
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void ordersAndMeTabsAskForLoginUntilLoggedIn() {
        AppHost.gateway();
        MainActivity main = (MainActivity) AppHost.start();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);

        tabs.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        tabs.getChildAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Refused taps do not switch tabs, so the current tab stays tab_1.
        assertEquals("tab_1", host.getCurrentTabTag());

        AppHost.register("abc123");
        tabs.getChildAt(1).performClick();
        Intent order = AppHost.nextStarted();
        // Logged in, the orders tab starts a screen on ORDER_LIST_URL, which lies under the
        // gateway's host.
        assertEquals(HtmlUrls.ORDER_LIST_URL, order.getStringExtra("key_url"));
        assertTrue(HtmlUrls.ORDER_LIST_URL.startsWith(AppHost.gateway().getHostUrl()));
        tabs.getChildAt(2).performClick();
        // The idle lets the tab change settle before the tag and the fragment are read.
        AppHost.idle(200);
        assertEquals("tab_3", host.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_3") instanceof UserCenterFragment);
    }
}
