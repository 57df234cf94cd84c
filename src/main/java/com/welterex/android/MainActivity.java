/*
 * Main screen built on a three-tab FragmentTabHost: a home fragment, an order tab with no
 * fragment, and a user-center fragment. The order and user-center tabs get their own click
 * listeners that check the application session. With no session, a tap opens LoginActivity.
 * Otherwise the order tab opens the order-list web page and the user-center tab is selected.
 * onDestroy clears the RongCloud connection flag.
 */
package com.welterex.android;

import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.welterex.android.account.LoginActivity;
import com.welterex.android.fragment.HomeFragment;
import com.welterex.android.fragment.UserCenterFragment;
import com.welterex.android.util.ActivityUtils;
import com.welterex.android.util.HtmlUrls;

import ww.com.core.ScreenUtil;

public class MainActivity extends BaseActivity {
    private FragmentTabHost mTabHost;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Sets the text of the title bar's text view.
        setTitle("is_main_activity");
        initTabs();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    private void initTabs() {
        mTabHost = findViewById(android.R.id.tabhost);
        // setup must run before addTab; each tab's fragment is placed in R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        View tabView1 = LayoutInflater.from(this).inflate(R.layout.tab_view_1, null);
        // Indicator views are inflated outside the tree that setContentView scaled, so each one is
        // scaled here.
        ScreenUtil.scale(tabView1);
        // Tags tab_1 to tab_3 map to indexes 0 to 2, which the getChildAt calls below use.
        mTabHost.addTab(mTabHost.newTabSpec("tab_1").setIndicator(tabView1),
                HomeFragment.class, null);

        View tabView2 = LayoutInflater.from(this).inflate(R.layout.tab_view_2, null);
        ScreenUtil.scale(tabView2);
        // No fragment class is given: the listener set on child 1 below replaces the tab's own
        // click handling, so a tap never selects this tab.
        mTabHost.addTab(mTabHost.newTabSpec("tab_2").setIndicator(tabView2),
                null, null);

        View tabView3 = LayoutInflater.from(this).inflate(R.layout.tab_view_3, null);
        ScreenUtil.scale(tabView3);
        mTabHost.addTab(mTabHost.newTabSpec("tab_3").setIndicator(tabView3),
                UserCenterFragment.class, null);

        //订单是 WebView（配置页面）， 不需要跳转到 FragmentActivity
        mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String session = BaseApplication.getInstance().getSession();
                // Without a session the login screen opens and the current tab stays selected.
                if (TextUtils.isEmpty(session)) {
                    ActivityUtils.startActivity(MainActivity.this, LoginActivity.class);
                } else {
                    ActivityUtils.startWebViewActivity(mContext, "订单记录", HtmlUrls.ORDER_LIST_URL);
                }
            }
        });

        mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String session = BaseApplication.getInstance().getSession();
                if (TextUtils.isEmpty(session)) {
                    ActivityUtils.startActivity(MainActivity.this, LoginActivity.class);
                } else {
                    // Tab 2 is switched to by hand because this listener replaces the tab widget's
                    // default switching.
                    mTabHost.setCurrentTab(2);
                }
            }
        });


        // Tabs are drawn without dividers.
        mTabHost.getTabWidget().setDividerDrawable(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, which has already removed this activity from the application
        // list.
        BaseApplication.getInstance().setRongCloudConnect(false);
    }
}
