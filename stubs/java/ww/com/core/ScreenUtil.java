/*
 * Working replacement for the ww.com.core screen scaler: layouts are written in px for a
 * design width of 1080 px, and this class rescales them to the real screen width.
 *
 * A view's own values (padding, text size) are scaled once per view. Its LayoutParams are
 * scaled once per LayoutParams object, so a view scaled before it was attached (no
 * LayoutParams yet) still gets the params it receives later scaled on the next call.
 */
package ww.com.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public final class ScreenUtil {

    /** Width in px the layouts are written for. */
    private static final float DESIGN_WIDTH = 1080f;

    private static float scale = 1f;

    /** Views whose padding and text size were scaled. */
    private static final Map<View, Boolean> SCALED_VIEWS = new WeakHashMap<View, Boolean>();
    /** For each view, the LayoutParams object that was last scaled. */
    private static final Map<View, ViewGroup.LayoutParams> SCALED_PARAMS =
            new WeakHashMap<View, ViewGroup.LayoutParams>();

    private ScreenUtil() {
    }

    /**
     * Reads the screen width and works out the factor from the design width.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null && metrics.widthPixels > 0) {
            scale = metrics.widthPixels / DESIGN_WIDTH;
        }
    }

    /**
     * Scales the view's size, margins, paddings and text size, then does the same for every
     * child when the view is a ViewGroup. Values already scaled are left alone.
     */
    public static void scale(View view) {
        if (view == null) {
            return;
        }
        synchronized (SCALED_VIEWS) {
            scaleTree(view);
        }
    }

    /**
     * Sets the drawable's bounds to its intrinsic size, scaled like the layouts.
     *
     * @return the same drawable, or null for null
     */
    public static Drawable scaleBoundsDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = Math.max(0, drawable.getIntrinsicWidth());
        int height = Math.max(0, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, scaleValue(width), scaleValue(height));
        return drawable;
    }

    private static void scaleTree(View view) {
        scaleLayoutParams(view);
        if (!SCALED_VIEWS.containsKey(view)) {
            SCALED_VIEWS.put(view, Boolean.TRUE);
            view.setPadding(scaleValue(view.getPaddingLeft()), scaleValue(view.getPaddingTop()),
                    scaleValue(view.getPaddingRight()), scaleValue(view.getPaddingBottom()));
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != null) {
                    scaleTree(child);
                }
            }
        }
    }

    private static void scaleLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || SCALED_PARAMS.get(view) == params) {
            return;
        }
        SCALED_PARAMS.put(view, params);
        if (params.width > 0) {
            params.width = scaleValue(params.width);
        }
        if (params.height > 0) {
            params.height = scaleValue(params.height);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.leftMargin = scaleValue(margins.leftMargin);
            margins.topMargin = scaleValue(margins.topMargin);
            margins.rightMargin = scaleValue(margins.rightMargin);
            margins.bottomMargin = scaleValue(margins.bottomMargin);
        }
        view.setLayoutParams(params);
    }

    /** Scales a px value; a non-zero value never rounds down to zero. */
    private static int scaleValue(int value) {
        if (value == 0) {
            return 0;
        }
        int scaled = Math.round(value * scale);
        if (scaled == 0) {
            return value > 0 ? 1 : -1;
        }
        return scaled;
    }
}
