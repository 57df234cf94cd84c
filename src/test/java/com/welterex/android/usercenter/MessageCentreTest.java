/*
 * Opens the message centre through the user centre's btn_custom button, with AppHost registering
 * the user. It then checks the two ViewPager pages, unread at index 0 and read at index 1, against
 * the tab bar. Each list is checked only after AppHost.until sees its rows. Rows are read through
 * attached child views and the item bean kept in each row's tag.
 */
package com.welterex.android.usercenter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welterex.android.AppHost;
import com.welterex.android.R;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.fragment.MessageListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ww.com.core.widget.TranslateTabBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The message centre, its paging rule, and a message read through its detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Relies on the pager's children being in page order, with both pages attached at once.
     */
    private static RecyclerView list(ViewPager pager, int page) {
        return pager.getChildAt(page).findViewById(R.id.recyclerview);
    }

    /**
     * Row counts attached child views, not adapter positions, so only rows on screen can be read.
     */
    private static String id(RecyclerView list, int row) {
        return ((ApiResponseBean.MessageListBean.Items) list.getChildAt(row).getTag()).getRecordId();
    }

    @Test
    public void pagesInStepWithTabsListTheirTypeAndAReadMessageMovesToRead() {
        AppHost.register("abc123");
        AppHost.start().findViewById(R.id.btn_custom).performClick();
        ActivityController<MessageListActivity> centre =
                Robolectric.buildActivity(MessageListActivity.class, AppHost.nextStarted()).setup();
        ViewPager pager = centre.get().findViewById(R.id.view_pager);
        TranslateTabBar bar = centre.get().findViewById(R.id.translate_tab_bar);
        // The read page starts with exactly three rows, while the unread page only needs some.
        AppHost.until("both pages", () -> list(pager, 1).getChildCount() == 3 && list(pager, 0).getChildCount() > 0);

        // Tab and pager stay in step both ways: a tab click moves the pager, and moving the pager
        // selects the tab.
        bar.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(bar.getChildAt(0).isSelected());

        View row = list(pager, 0).getChildAt(0);
        assertEquals("报单已受理", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.tv_date)).getText().toString();
        // Date and time are separated by eight spaces.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d {8}\\d\\d:\\d\\d:\\d\\d"));
        String read = id(list(pager, 0), 0);

        row.performClick();
        MessageDetailActivity detail = AppHost.open(AppHost.nextStarted());
        TextView content = detail.findViewById(R.id.tv_content);
        AppHost.until("the detail", () -> content.length() > 0);
        // The detail's title shows the message time, not its header.
        assertEquals(time, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(content.getText().toString().matches("订单编号: BK\\d+\n楼盘名: 阳光花园\n {6}您为客户提交的阳光花园.*"));

        // Pausing and resuming reloads both pages. The read page grows to four with the opened
        // message first, and that message has left the top of the unread page.
        centre.pause().resume();
        AppHost.until("the read page", () -> list(pager, 1).getChildCount() == 4);
        assertEquals(read, id(list(pager, 1), 0));
        assertNotEquals(read, id(list(pager, 0), 0));

        centre.recreate(); // as after a rotation
        ViewPager again = centre.get().findViewById(R.id.view_pager);
        // The new pager reloads and still shows the read message first.
        AppHost.until("the pages again", () -> list(again, 1).getChildCount() == 4 && list(again, 0).getChildCount() > 0);
        assertEquals(read, id(list(again, 1), 0));
    }

    @Test
    public void pagingLoadsTheNextPageStopsAtTheLastAndRestartsOnRefresh() {
        AppHost.register("abc123");
        AppHost.start().findViewById(R.id.btn_custom).performClick();
        MessageListActivity centre = AppHost.open(AppHost.nextStarted());
        ViewPager pager = centre.findViewById(R.id.view_pager);
        RecyclerView unread = list(pager, 0);
        // The first page holds 30 rows. Scrolling to its last row loads 5 more, and scrolling to
        // the end of those loads nothing within a second.
        AppHost.until("the first page", () -> unread.getAdapter().getItemCount() == 30);

        unread.smoothScrollToPosition(29);
        AppHost.until("the next page", () -> unread.getAdapter().getItemCount() == 35);
        unread.smoothScrollToPosition(34);
        AppHost.idle(1000);
        assertEquals(35, unread.getAdapter().getItemCount());

        // The pull's end, as SwipeRefreshLayout hands it to its listener once its animation has drawn.
        ((MessageListFragment) centre.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // A refresh resets the list to page one, after which paging works again.
        AppHost.until("page one again", () -> unread.getAdapter().getItemCount() == 30);
        unread.smoothScrollToPosition(29);
        AppHost.until("the next page again", () -> unread.getAdapter().getItemCount() == 35);
    }
}
