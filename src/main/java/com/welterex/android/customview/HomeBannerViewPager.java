/*
 * Image banner that seems to loop without end. With more than one image, the adapter reports 2000
 * pages, paging starts in the middle, and each page shows the image at page index modulo the image
 * count. The view itself is the Runnable posted to mHandler, and each run turns one page and posts
 * itself again after delayedTime. Touching the pager pauses the timer, and so does detaching from
 * the window; releasing and reattaching restart it. Dots below mark the current image, and a
 * linked SwipeRefreshLayout is disabled while the banner is dragged.
 */
package com.welterex.android.customview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welterex.android.BaseApplication;
import com.welterex.android.R;
import com.welterex.android.bean.ApiResponseBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ww.com.core.ScreenUtil;

/**
 * Home 顶部
 */
public class HomeBannerViewPager extends RelativeLayout implements Runnable, CustomViewPager.CustomViewPagerListener {

    /**
     * Page count reported when there are several images; starting at 1000 leaves 1000 pages of
     * room to swipe backward.
     */
    private final int max_szie = 2000;
    private List<String> data;
    /**
     * addPointView and setCurrentPoint read this, so setData sets it before calling them.
     */
    private int dataSize = 0;
    CustomViewPager viewPager;
    LinearLayout pointLayout;
    private Context mCon;

    /**
     * Auto-advance delay in milliseconds, 5000 by default; setInterval takes seconds, so 3 gives
     * 3000, and zero or less posts no timer.
     */
    private int delayedTime = 5 * 1000;

    private Handler mHandler = new Handler();


    public HomeBannerViewPager(Context context) {
        super(context);
        mCon = context;
        initView();
        ScreenUtil.scale(this);

    }

    public HomeBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCon = context;
        initView();
        ScreenUtil.scale(this);
    }

    /**
     * Disabled while the banner is being dragged so a horizontal swipe does not start a refresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    private void setInterval(int interval) {
        delayedTime = interval * 1000;
    }

    private void initView() {
        inflate(mCon, R.layout.view_home_banner, this);
        pointLayout = findViewById(R.id.point_layout);
        viewPager = findViewById(R.id.header_viewpager);
        viewPager.setListener(this);
    }

    public void setData(ApiResponseBean.HeaderImageBean _data) {
        // Removing the pending run first keeps two timers from running after repeated calls.
        mHandler.removeCallbacks(this);
        // The previous list is dropped before data is replaced; it belongs to the caller's bean.
        resetData();
        // A null bean keeps the previous interval and ends with an empty list.
        if (_data != null) {
            setInterval(_data.getInterval());
            data = _data.getHeadurls();
        }
        if (null == data) {
            data = new ArrayList<>();
        }
        dataSize = data.size();
        addPointView();

        // A new adapter is built for each call; page 1000 then shows image 1000 % size, so with 3
        // images it shows image 1, not image 0.
        HomeTopViewPagerAdapter adapter = new HomeTopViewPagerAdapter(data);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(adapter);
        setCurrentPoint(0);
        // With one image the adapter has a single page, the pager is set disabled and no timer is
        // posted.
        if (dataSize > 1) {
            if (delayedTime > 0) {
                mHandler.postDelayed(this, delayedTime);
            }
            viewPager.setEnabled(true);
            viewPager.setCurrentItem(max_szie / 2, false);
        } else {
            viewPager.setEnabled(false);
        }
    }

    /**
     * Removing the old dots first stops repeated setData calls from piling them up; one dot per
     * image, hidden when there are fewer than two.
     */
    private void addPointView() {
        pointLayout.removeAllViews();

        if (dataSize <= 1) {
            pointLayout.setVisibility(View.GONE);
        } else {
            pointLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataSize; i++) {
                pointLayout.addView(createPoint());
            }
        }
    }

    /**
     * Selects only the dot at _index and clears the others; this relies on pointLayout holding
     * dataSize children, as addPointView leaves it.
     */
    private void setCurrentPoint(int _index) {
        if (dataSize > 1) {
            for (int i = 0; i < dataSize; i++) {
                View v = pointLayout.getChildAt(i);
                if (i == _index)
                    v.setSelected(true);
                else
                    v.setSelected(false);
            }
        }
    }

    /**
     * The 20×20 size and the margins are given before ScreenUtil.scale is applied to the dot.
     */
    private ImageView createPoint() {
        ImageView img = new ImageView(mCon);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setImageResource(R.drawable.point_selector);
        img.setClickable(true);
        img.setSelected(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.leftMargin = 8;
        params.rightMargin = 8;
        params.bottomMargin = 12;
        img.setLayoutParams(params);
        ScreenUtil.scale(img);
        return img;
    }

    /**
     * With data null, run and startTask no longer schedule anything until new data arrives.
     */
    public void resetData() {
        data = null;
    }

    /**
     * While a finger is down no page is turned, but the next run is still scheduled. From page
     * 1999 the next index would equal the 2000-page count, so it jumps to page 1000 without
     * animation.
     */
    @Override
    public void run() {
        if (null != data && data.size() > 1) {
            if (!viewPager.getIsTouched()) {
                int curItem = viewPager.getCurrentItem() + 1;
                if (curItem == max_szie) {
                    curItem = max_szie / 2;
                    viewPager.setCurrentItem(curItem, false);
                } else {
                    viewPager.setCurrentItem(curItem, true);
                }
            }
            mHandler.postDelayed(this, delayedTime);
        }
    }

    private void stopTask() {
        mHandler.removeCallbacks(this);
    }

    /**
     * Removing before posting keeps a single pending callback however often this is called; the
     * full delay restarts after each release.
     */
    private void startTask() {
        if (null != data && data.size() > 1 && delayedTime > 0) {
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, delayedTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTask();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTask();
    }

    @Override
    public void onTouchStart() {
        stopTask();
    }

    @Override
    public void onTouchEnd() {
        startTask();
    }

    /**
     * realSize is taken once at construction, so the list must be non-null, as setData ensures.
     */
    class HomeTopViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<String> _data;
        private int realSize;

        public HomeTopViewPagerAdapter(List<String> _data) {
            realSize = _data.size();
            this._data = _data;
        }

        @Override
        public int getCount() {
            // Zero pages for no images, one for a single image, 2000 otherwise.
            return _data == null || _data.isEmpty() ? 0 : (_data.size() == 1 ? 1 : max_szie);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mCon);
            // Maps the virtual page to an image: page 1001 with 3 images shows image 2. The
            // options are built from the pic_banner_xxh mipmap.
            ImageLoader.getInstance().displayImage(_data.get(position % realSize), imageView,
                    BaseApplication.getDisplayImageOpotions(R.mipmap.pic_banner_xxh));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The same modulo picks the dot, so page 1001 with 3 images selects dot 2.
            setCurrentPoint(position % realSize);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Refresh is re-enabled only on the idle state, so settling after a fling keeps it off
            // until scrolling stops.
            if (swipeRefreshLayout != null) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    swipeRefreshLayout.setEnabled(false);
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    swipeRefreshLayout.setEnabled(true);
            }
        }
    }
}
