/*
 * Working replacement for the ww.com.core sliding tab bar: two tabs, "未读" (index 0) and
 * "已读" (index 1), as TextViews that are the bar's only children, with an indicator line
 * drawn under the current tab that slides to a newly selected tab.
 *
 * Sizes are px for the 1080 px design width, so ScreenUtil.scale on the layout rescales the
 * tabs like the rest of the screen.
 */
package ww.com.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TranslateTabBar extends LinearLayout {

    /** Called when the user taps a tab. */
    public interface OnTabChangeListener {
        void onChange(int index);
    }

    private static final String[] TAB_TITLES = {"未读", "已读"};
    private static final int COLOR_SELECTED = 0xFF2B8AE6;
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_BACKGROUND = 0xFFFFFFFF;
    private static final int TEXT_SIZE_PX = 42;
    private static final int TAB_PADDING_PX = 36;
    private static final float INDICATOR_HEIGHT_DP = 2f;
    private static final long SLIDE_DURATION_MS = 200L;

    private final TextView[] tabs = new TextView[TAB_TITLES.length];
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorHeight;
    /** Left edge of the indicator, in px from the bar's left edge. */
    private float indicatorOffset;
    private ValueAnimator slideAnimator;
    private int currentIndex;
    private OnTabChangeListener onTabChangeListener;

    public TranslateTabBar(Context context) {
        super(context);
        init(context);
    }

    public TranslateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(COLOR_BACKGROUND);
        }
        indicatorHeight = Math.max(1, Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
                context.getResources().getDisplayMetrics())));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(COLOR_SELECTED);

        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TAB_TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_PX);
            tab.setPadding(0, TAB_PADDING_PX, 0, TAB_PADDING_PX);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    if (onTabChangeListener != null) {
                        onTabChangeListener.onChange(index);
                    }
                }
            });
            tabs[i] = tab;
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateTabStates();
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    /**
     * Selects the tab and slides the indicator under it without calling the listener, so a
     * pager can keep the bar in step without the two calling each other back.
     */
    public void setCurrentIndex(int index) {
        selectTab(index);
    }

    private void selectTab(int index) {
        if (index < 0 || index >= tabs.length) {
            return;
        }
        currentIndex = index;
        updateTabStates();
        slideIndicatorTo(index);
    }

    private void updateTabStates() {
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == currentIndex;
            tabs[i].setSelected(selected);
            tabs[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private float tabWidth() {
        return getWidth() / (float) tabs.length;
    }

    private void slideIndicatorTo(int index) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        float target = index * tabWidth();
        if (getWidth() == 0 || indicatorOffset == target) {
            // Not laid out yet: onSizeChanged places the indicator.
            indicatorOffset = target;
            invalidate();
            return;
        }
        slideAnimator = ValueAnimator.ofFloat(indicatorOffset, target);
        slideAnimator.setDuration(SLIDE_DURATION_MS);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slideAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        indicatorOffset = currentIndex * tabWidth();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        indicatorOffset = currentIndex * tabWidth();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        canvas.drawRect(indicatorOffset, height - indicatorHeight,
                indicatorOffset + tabWidth(), height, indicatorPaint);
    }
}
