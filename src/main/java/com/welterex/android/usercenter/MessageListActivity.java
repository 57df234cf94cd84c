/*
 * A message centre with two pages, unread and read, each a MessageListFragment shown in a
 * ViewPager under a TranslateTabBar. Tapping a tab moves the pager, and swiping the pager moves
 * the tab highlight, so both stay on the same index.
 */
package com.welterex.android.usercenter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welterex.android.BaseActivity;
import com.welterex.android.R;
import com.welterex.android.adapter.MessagePagerAdapter;
import com.welterex.android.fragment.MessageListFragment;

import java.util.ArrayList;

import ww.com.core.widget.TranslateTabBar;

public class MessageListActivity extends BaseActivity {

    private TranslateTabBar tabBar;
    private ViewPager viewPager;
    private MessageListFragment unreadFragment;//未读
    private MessageListFragment readFragment;//已读
    /**
     * The order of this list is the page order: index 0 is unread and index 1 is read.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    MessagePagerAdapter pagerAdapter= null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_list;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.text_message_center));
        getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh, this);

        tabBar = findView(R.id.translate_tab_bar);
        viewPager = findViewById(R.id.view_pager);
        // Each fragment learns which kind of list it shows from the tag passed to its constructor.
        unreadFragment = new MessageListFragment(MessageListFragment.TAG_UNREAD);
        readFragment = new MessageListFragment(MessageListFragment.TAG_READ);
        fragmentList.add(unreadFragment);
        fragmentList.add(readFragment);
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initListener() {
        // The tab index is used directly as the page index, so the tab order must match the order
        // of fragmentList.
        tabBar.setOnTabChangeListener(new TranslateTabBar.OnTabChangeListener() {
            @Override
            public void onChange(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the tab bar when the user swipes, the reverse of the listener above.
                tabBar.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Nothing is loaded here; the page list is built in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_title_left:
                MessageListActivity.this.finish();
                break;
        }
    }
}
