package com.welterex.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.welterex.android.R;

/**
 * ScrollView that reports when the page has scrolled past the grid R.id.grid_view, so the home
 * page can show its pinned copy of the grid.
 */
public class CustomScrollView extends ScrollView {

    private CustomScrollListener listener;

    /**
     * Last state passed to the listener. It starts false, so the first report is a true.
     */
    private boolean isShow = false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomScrollListener(CustomScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        View gridView = findViewById(R.id.grid_view);
        if (gridView == null) {
            return;
        }
        int gridTop = getTopInContent(gridView);
        if (gridTop < 0) {
            return;
        }
        // The listener hears only changes, not every scroll step.
        boolean show = t >= gridTop;
        if (show != isShow) {
            isShow = show;
            listener.onShowOrDissTopView(show);
        }
    }

    /**
     * Top of the view relative to this scroll view's child, found by adding up the tops of the
     * view and its parents below that child. Returns -1 when the view is not inside this scroll
     * view.
     */
    private int getTopInContent(View view) {
        int top = 0;
        View current = view;
        while (true) {
            ViewParent parent = current.getParent();
            if (parent == this) {
                return top;
            }
            if (!(parent instanceof View)) {
                return -1;
            }
            top += current.getTop();
            current = (View) parent;
        }
    }

    public interface CustomScrollListener {
        /**
         * @param show true once the grid's top has scrolled to the top of the view, false when it
         *             comes back
         */
        void onShowOrDissTopView(boolean show);
    }
}
