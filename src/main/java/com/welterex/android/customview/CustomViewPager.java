/*
 * ViewPager that records whether a finger is down and tells an optional listener when a touch
 * starts and ends. HomeBannerViewPager uses this to pause its automatic page turning while the
 * user drags.
 */
package com.welterex.android.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean isTouched;
    private CustomViewPagerListener listener;

    public void setListener(CustomViewPagerListener listener) {
        this.listener = listener;
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getIsTouched() {
        return isTouched;
    }

    /**
     * Only down, up and cancel change the flag, and every event still goes to ViewPager, so paging
     * works as usual. Cancel is treated like up, so an interrupted gesture also clears the flag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                if (listener != null) {
                    listener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouched = false;
                if (listener != null) {
                    listener.onTouchEnd();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface CustomViewPagerListener {
        public void onTouchStart();

        public void onTouchEnd();
    }
}
