/*
 * Abstract base for the app's screens. onCreate registers the activity in the application's
 * activity list, fixes the soft-input mode, sets up screen scaling and then inflates the subclass
 * layout through setContentView. setContentView scales the content tree, binds a TitleBar to
 * R.id.title_bar and then calls the subclass hooks initView, initListener and initData, in that
 * order. The title-bar interface methods forward to that TitleBar. onResume and onPause keep a
 * visibility flag, and onDestroy removes the activity from the application list.
 */
package com.welterex.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ww.com.core.ScreenUtil;

@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener, ITileBarInterface {
    /**
     * Simple class name of the concrete screen, set in onCreate; for example "MainActivity".
     */
    public String tag;
    protected Context mContext;
    protected Handler mHandler;

    /**
     * True only between onResume and onPause; read through activityIsShowing().
     */
    private boolean activityIsShowing = false;

    protected abstract int getLayoutResId();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Scaling runs after inflation so that the whole tree under android.R.id.content is
        // resized. initTitle runs next so the hooks see scaled views. Each call to this overload
        // re-runs initTitle and so all three hooks.
        ScreenUtil.scale(findView(android.R.id.content));
        initTitle();
    }

    @Override
    public void onClick(View v) {

    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Unchecked cast: the caller's target type decides T, so a wrong type throws
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View v, int id) {
        return (T) v.findViewById(id);
    }

    // - - - - - - - - - 通用标题栏－－－－－－−−
    public void initTitle() {
        // The title bar is built before the hooks so they can call the title methods; initView
        // runs first, then initListener, then initData.
        titleBar = TitleBar.factory(this).init(findView(R.id.title_bar));
        initView();
        initListener();
        initData();
    }

    /**
     * Null until initTitle runs, so calling any title method before setContentView throws
     * NullPointerException.
     */
    private TitleBar titleBar;

    @Override
    public Button getLeftTitleBtn(int _id, View.OnClickListener _listener) {
        return titleBar.getLeftTitleBtn(_id, _listener);
    }

    @Override
    public Button getRightTitleBtn(int _id, View.OnClickListener _listener) {
        return titleBar.getRightTitleBtn(_id, _listener);
    }

    @Override
    public TextView setTitle(String _str) {
        return titleBar.setTitle(_str);
    }

    @Override
    public void setTitle(View _view, RelativeLayout.LayoutParams _params){
        titleBar.setTitle(_view, _params);
    }

    @Override
    public void setBtnLineShow(boolean show) {
        titleBar.setBtnLineShow(show);
    }

    @Override
    public ImageView getTitleImg(int _id) {
        return titleBar.getTitleImg(_id);
    }

    @Override
    public void setTitleViewListener(View.OnClickListener _listener){
        titleBar.setTitleViewListener(_listener);
    }

    /**
     * 关闭软键盘
     *
     * @param v
     */
    public void hideSoftKeyBord(View v) {
        // A null view is ignored; focus is cleared before the keyboard is hidden for the view's
        // window.
        if (null != v) {
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 打开软键盘
     *
     * @param foucusAbleView 获得焦点的view,比如EditText
     */

    public void showSoftKeyBord(View foucusAbleView) {
        if (null != foucusAbleView) {
            // Making the view focusable in touch mode lets requestFocus succeed on touch devices
            // before the keyboard is forced open.
            foucusAbleView.setFocusable(true);
            foucusAbleView.setFocusableInTouchMode(true);
            foucusAbleView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(foucusAbleView, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so BaseApplication.exitApp and userLogout can finish
        // this screen.
        BaseApplication.getInstance().addRunActivity(this);
        tag = this.getClass().getSimpleName();

        // The keyboard stays hidden when the screen opens, and the window resizes when the
        // keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onCreate(savedInstanceState);

        mContext = this;
        mHandler = new Handler();

        // ScreenUtil is set up from this activity before setContentView, which relies on it to
        // scale views.
        ScreenUtil.init(this);

        setContentView(getLayoutResId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityIsShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityIsShowing = false;
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, keeping the application's list limited to screens that
        // are still alive.
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public boolean activityIsShowing() {
        return activityIsShowing;
    }

}
