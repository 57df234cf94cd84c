/*
 * Checks the home tab of MainActivity against the gateway, and the banner pager on its own. Each
 * app test begins with startMain, which waits until the article list has rows, so the grid, banner
 * and title are in place before any tap. Taps that launch screens are read back as intents from
 * AppHost.nextStarted rather than followed. Login state is switched mid-test with
 * AppHost.register, which changes what the grid cells and the message button launch. The banner
 * test builds HomeBannerViewPager alone and steps its timer with AppHost.idle.
 */
package com.welterex.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welterex.android.account.LoginActivity;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.customview.CustomViewPager;
import com.welterex.android.customview.HomeBannerViewPager;
import com.welterex.android.fragment.HomeFragment;
import com.welterex.android.usercenter.MessageListActivity;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The home page, its grid and its message button; the banner's paging rule. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The wait on list rows means every caller begins with the articles loaded.
     */
    private static MainActivity startMain() {
        AppHost.gateway();
        MainActivity main = (MainActivity) AppHost.start();
        ViewGroup list = main.findViewById(R.id.list_view);
        AppHost.until("the articles", () -> list.getChildCount() > 0);
        return main;
    }

    /**
     * Explicit intents name a screen class. Implicit ones have no component, so their action is
     * returned instead.
     */
    private static String started() {
        Intent intent = AppHost.nextStarted();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void homePageShowsCachesRefreshesAndPinsTheGrid() {
        MainActivity main = startMain();
        TextView title = main.findViewById(R.id.tv_toast);
        ViewGroup dots = main.findViewById(R.id.point_layout);
        ViewGroup list = main.findViewById(R.id.list_view);
        AppHost.until("the banner", () -> dots.getChildCount() > 0);
        // The banner title must be set, and the tv_toast_allay_show text view must show the same
        // text.
        assertFalse(title.getText().toString().isEmpty());
        assertEquals(title.getText(), ((TextView) main.findViewById(R.id.tv_toast_allay_show)).getText());
        // Once data has loaded, the pull-to-refresh spinner must be off.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        list.getChildAt(0).findViewById(R.id.btn_item).performClick();
        Intent article = AppHost.nextStarted();
        // An article row opens a screen with the title key nav_title_bar and a URL under the
        // gateway's host.
        assertEquals("nav_title_bar", article.getStringExtra("key_title"));
        assertTrue(article.getStringExtra("key_url").startsWith(AppHost.gateway().getHostUrl() + "brokerApp/article.html"));

        View pinned = main.findViewById(R.id.allway_show_layout_);
        View scroll = main.findViewById(R.id.home_scrollview);
        // Scrolling the page to the grid's top makes allway_show_layout_ visible; scrolling back
        // to 0 makes it GONE, not just INVISIBLE.
        scroll.scrollTo(0, main.findViewById(R.id.grid_view).getTop());
        assertEquals(View.VISIBLE, pinned.getVisibility());
        scroll.scrollTo(0, 0);
        assertEquals(View.GONE, pinned.getVisibility());

        // Clearing the stored title first means the wait below ends only when onRefresh has
        // fetched and stored it anew.
        PreferenceUtils.setHomeArticlesTitle(main, "");
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab_1")).onRefresh();
        AppHost.until("the refresh", () -> !PreferenceUtils.getHomeArticlesTitle(main).isEmpty());

        // A second MainActivity must show the same title and the same row count as the first.
        MainActivity again = AppHost.open(new Intent(main, MainActivity.class));
        assertEquals(title.getText(), ((TextView) again.findViewById(R.id.tv_toast)).getText());
        assertEquals(list.getChildCount(), ((ViewGroup) again.findViewById(R.id.list_view)).getChildCount());
    }

    @Test
    public void gridCellsAskForLoginOpenTheirPagesAndCellSevenOpensTheChat() {
        MainActivity main = startMain();
        ViewGroup grid = main.findViewById(R.id.grid_view);
        // There are eight cells. Logged out, cells 0 and 7 lead to login, while cell 6 opens its
        // page anyway.
        assertEquals(8, grid.getChildCount());
        grid.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        grid.getChildAt(7).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        grid.getChildAt(6).performClick();
        // The intent carries the URL at the same index of HtmlUrls.HOME_ITEM_URLS.
        assertEquals(HtmlUrls.HOME_ITEM_URLS[6], AppHost.nextStarted().getStringExtra("key_url"));

        AppHost.register("abc123");
        grid.getChildAt(1).performClick();
        Intent page = AppHost.nextStarted();
        assertEquals("商铺报单", page.getStringExtra("key_title"));
        assertEquals(HtmlUrls.HOME_ITEM_URLS[1], page.getStringExtra("key_url"));
        grid.getChildAt(7).performClick();
        // Logged in, cell 7 waits for the isRongCloudConnect flag, then starts a screen titled
        // 在线客服 and leaves a token stored.
        AppHost.until("the chat", () -> BaseApplication.getInstance().isRongCloudConnect());
        Intent chat = AppHost.nextStarted();
        assertEquals("在线客服", chat.getStringExtra("title"));
        assertFalse(PreferenceUtils.getKeyRcToken(main).isEmpty());
    }

    @Test
    public void messageButtonOpensTheMessageCentreOnlyWhenLoggedIn() {
        MainActivity main = startMain();
        // Logged out, the message button only leads to LoginActivity.
        main.findViewById(R.id.btn_custom).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        AppHost.register("abc123");
        main.findViewById(R.id.btn_custom).performClick();
        assertEquals(MessageListActivity.class.getName(), started());
    }

    @Test
    public void bannerDotsFollowThePageWrapAtTheEndAndWaitWhileTouched() {
        HomeBannerViewPager banner = new HomeBannerViewPager(RuntimeEnvironment.getApplication());
        ApiResponseBean.HeaderImageBean bean = new ApiResponseBean.HeaderImageBean();
        bean.setInterval(3);
        bean.setHeadurls(new ArrayList<>(Arrays.asList("http://127.0.0.1:9/a.png", "http://127.0.0.1:9/b.png", "http://127.0.0.1:9/c.png")));
        // Setting the same bean twice must not append its URLs again, so the list stays at three
        // and there are three dots.
        banner.setData(bean);
        banner.setData(bean); // the same cached bean again
        assertEquals(3, bean.getHeadurls().size());
        ViewGroup dots = banner.findViewById(R.id.point_layout);
        CustomViewPager pager = banner.findViewById(R.id.header_viewpager);
        assertEquals(3, dots.getChildCount());
        // The pager starts at item 1000 rather than 0, and the selected dot is item % 3, so item
        // 1000 maps to dot 1.
        assertEquals(1000, pager.getCurrentItem());

        // 3100 ms of idle covers one interval of 3, so the pager moves one page to 1001. Dot 1001
        // % 3 = 2 becomes selected and dot 1 is cleared.
        AppHost.idle(3100);
        assertEquals(1001, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1001 % 3).isSelected());
        assertFalse(dots.getChildAt(1000 % 3).isSelected());

        // At item 1999, one run() step goes back to 1000 instead of on to 2000.
        pager.setCurrentItem(1999, false);
        banner.run();
        assertEquals(1000, pager.getCurrentItem());

        // While a finger is down, run() leaves the page where it is. After ACTION_UP, the timer
        // moves the page again.
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.run();
        assertEquals(1000, pager.getCurrentItem());
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle(3100);
        assertNotEquals(1000, pager.getCurrentItem());

        // Once attached and then removed, the banner does not change page during 3100 ms.
        // Attaching it again resumes the timer by exactly one page.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(banner);
        ((ViewGroup) banner.getParent()).removeView(banner); // the screen closes
        int shown = pager.getCurrentItem();
        AppHost.idle(3100);
        assertEquals(shown, pager.getCurrentItem());
        screen.setContentView(banner);
        AppHost.idle(3100);
        assertEquals(shown + 1, pager.getCurrentItem());
    }
}
