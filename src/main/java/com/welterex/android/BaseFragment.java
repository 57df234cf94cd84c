package com.welterex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ww.com.core.ScreenUtil;

/**
 * Base fragment. onCreateView inflates the layout, scales it, builds the title bar and calls
 * initView, initListener and initData, in that order, the same way BaseActivity does.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, ITileBarInterface {

    /**
     * Root of the inflated layout. It is kept across onDestroyView, so a fragment that is
     * detached and attached again (FragmentTabHost, ViewPager) reuses it and is not initialised
     * twice.
     */
    protected View contentView;

    private TitleBar titleBar;

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutResId(), container, false);
            // Scaling runs on the whole layout before subclasses touch any view. It relies on
            // ScreenUtil.init having run in the host activity.
            ScreenUtil.scale(contentView);
            initTitle();
        } else {
            // A reused view must leave its old parent before it is returned again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks the id up inside contentView, so it returns null before onCreateView has run.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    // - - - - - - - - - 通用标题栏－－－－－－−−
    private void initTitle() {
        // The title bar must exist before initView, because subclasses call setTitle and the
        // button getters there. A layout without R.id.title_bar makes those calls do nothing.
        titleBar = TitleBar.factory(getActivity()).init(contentView.findViewById(R.id.title_bar));
        initView();
        initListener();
        initData();
    }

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
    public void setTitle(View _view, RelativeLayout.LayoutParams _params) {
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
    public void setTitleViewListener(View.OnClickListener _listener) {
        titleBar.setTitleViewListener(_listener);
    }
}
