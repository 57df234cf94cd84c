/*
 * Carries out the title-bar operations on a title view handed to init; callers chain
 * factory(context).init(view). Each method looks up its child view by id on every call and caches
 * it in a field. A drawable id greater than zero is loaded from resources and passed through
 * ScreenUtil.scaleBoundsDrawable before it is shown. With a null title view every method does
 * nothing, and the getters return the cached field, which is null if it was never set.
 */
package com.welterex.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ww.com.core.ScreenUtil;

/**
 * 通用标题栏实现类
 */
public class TitleBar implements ITileBarInterface {
    protected Button titleLeftBtn;
    protected Button titleRightBtn;
    protected ImageView titleImg;
    protected TextView titleText;
    protected View titleBtLine;
    protected View titleView;

    private Resources resources;

    /**
     * Private; the resources are kept so drawables can be loaded by id.
     */
    private TitleBar(Context context) {
        resources = context.getResources();
    }

    public static TitleBar factory(Context context) {
        return new TitleBar(context);
    }

    public TitleBar init(View titleView) {
        this.titleView = titleView;
        return this;
    }

    @Override
    public Button getLeftTitleBtn(int _id, View.OnClickListener _listener) {
        if (titleView != null) {
            titleLeftBtn = titleView.findViewById(R.id.btn_title_left);
            // An id of zero or less keeps the button's current drawable; for example
            // getLeftTitleBtn(0, listener) only sets the listener and shows the button.
            if (_id > 0) {
                Drawable left = resources.getDrawable(_id);
                left = ScreenUtil.scaleBoundsDrawable(left);
                // setCompoundDrawables uses the drawable's existing bounds rather than its
                // intrinsic size.
                titleLeftBtn.setCompoundDrawables(left, null, null, null);
            }
            titleLeftBtn.setOnClickListener(_listener);
            titleLeftBtn.setVisibility(View.VISIBLE);
        }
        return titleLeftBtn;
    }

    @Override
    public Button getRightTitleBtn(int _id, View.OnClickListener _listener) {
        if (titleView != null) {
            titleRightBtn = titleView.findViewById(R.id.btn_title_right);
            if (_id > 0) {
                Drawable right = resources.getDrawable(_id);
                right = ScreenUtil.scaleBoundsDrawable(right);
                // The icon is placed on the right side, unlike the left button's left-side icon.
                titleRightBtn.setCompoundDrawables(null, null, right, null);
            }
            titleRightBtn.setOnClickListener(_listener);
            titleRightBtn.setVisibility(View.VISIBLE);
        }
        return titleRightBtn;
    }

    @Override
    public ImageView getTitleImg(int _id) {
        if (titleView != null) {
            titleImg = titleView.findViewById(R.id.img_title);
            if (_id > 0) {
                Drawable drawable = resources.getDrawable(_id);
                drawable = ScreenUtil.scaleBoundsDrawable(drawable);
                titleImg.setImageDrawable(drawable);
            }
        }
        return titleImg;
    }

    @Override
    public TextView setTitle(String _str) {
        if (titleView != null) {
            titleText = titleView.findViewById(R.id.text_title);
            // A null title view leaves this unset and returns the last text view found, or null.
            titleText.setText(_str);
        }
        return titleText;
    }

    @Override
    public void setTitle(View _view, RelativeLayout.LayoutParams _params) {
        if (titleView != null) {

            ((RelativeLayout) titleView).addView(_view, _params);
        }
    }

    @Override
    public void setBtnLineShow(boolean show) {
        if (titleView != null) {
            titleBtLine = titleView.findViewById(R.id.title_bt_line);
            // GONE also removes the line from layout, not just from sight.
            titleBtLine.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitleViewListener(View.OnClickListener _listener) {
        if (titleView != null) {
            View titleLayout = titleView.findViewById(R.id.title_view_layout);
            // The listener goes on the inner title_view_layout, not on the title root.
            titleLayout.setOnClickListener(_listener);
        }
    }
}
