/*
 * Builds the home screen: a banner pager, an article title shown in two text views, a grid built
 * from resource arrays, and an article list. initData first fills the grid and draws whatever JSON
 * the last successful responses left in preferences, then requestData sends the three network
 * requests from a background thread, 200 ms apart. Each successful response is saved to
 * preferences as raw JSON before it is parsed and drawn, so the next launch starts from it.
 * Pull-to-refresh reruns requestData, and the scroll view's callback shows or hides a second,
 * pinned copy of the top area.
 */
package com.welterex.android.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welterex.android.BaseApplication;
import com.welterex.android.BaseFragment;
import com.welterex.android.R;
import com.welterex.android.account.LoginActivity;
import com.welterex.android.adapter.HomeGridViewAdapter;
import com.welterex.android.adapter.HomeListViewAdapter;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.bean.HomeGridViewBean;
import com.welterex.android.customview.CustomScrollView;
import com.welterex.android.customview.HomeBannerViewPager;
import com.welterex.android.customview.WrapHeightGridView;
import com.welterex.android.customview.WrapHeightListView;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.usercenter.MessageListActivity;
import com.welterex.android.util.ActivityUtils;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.PreferenceUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomScrollView.CustomScrollListener {
    /**
     * Only the banner request's callbacks turn this indicator on and off, so it can stop before
     * the title and article requests have answered.
     */
    private SwipeRefreshLayout swipeLayout;
    private HomeBannerViewPager bannerViewPager;
    private CustomScrollView customScrollView;
    /**
     * One bean per entry of home_grid_title; the same list object is handed to both grid adapters.
     */
    private List<HomeGridViewBean> gridData = new ArrayList<HomeGridViewBean>();
    private WrapHeightGridView gridView;
    /**
     * Second grid fed from the same gridData as gridView, inside the area that onShowOrDissTopView
     * toggles.
     */
    private WrapHeightGridView gridViewAllayShow;
    private HomeGridViewAdapter gridViewAdapter;
    private HomeGridViewAdapter gridViewAdapterAllayShow;
    private WrapHeightListView listView;
    private HomeListViewAdapter listViewAdapter;
    /**
     * Parallel to gridIconArr and gridWebUrlArr and read with the same index; both must have at
     * least as many entries as this array, or the loop in initData throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] gridTitleArr;
    private String[] gridIconArr;
    private String[] gridWebUrlArr;
    /**
     * Always set to the same text as tvArticleTitleAllayShow, both from the cache and from the
     * network.
     */
    private TextView tvArticleTitle;
    private TextView tvArticleTitleAllayShow;
    private View btnCustom;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        customScrollView = findView(R.id.home_scrollview);
        customScrollView.setCustomScrollListener(this);
        bannerViewPager = findView(R.id.home_banner_viewpager);
        tvArticleTitle = findView(R.id.tv_toast);
        tvArticleTitleAllayShow = findView(R.id.tv_toast_allay_show);
        gridView = findView(R.id.grid_view);
        gridViewAllayShow = findView(R.id.grid_view_allay_show);
        listView = findView(R.id.list_view);
        swipeLayout = contentView.findViewById(R.id.swipe_refresh_layout);

        bannerViewPager.setSwipeRefreshLayout(swipeLayout);
        btnCustom = findView(R.id.btn_custom);
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(this);
        // Clicks on btn_custom come back to onClick, which picks the login or message screen by
        // session.
        btnCustom.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        gridViewAdapter = new HomeGridViewAdapter(getActivity());
        gridViewAdapterAllayShow = new HomeGridViewAdapter(getActivity());
        gridTitleArr = getResources().getStringArray(R.array.home_grid_title);
        gridIconArr = getResources().getStringArray(R.array.home_grid_icon);
        gridWebUrlArr = HtmlUrls.HOME_ITEM_URLS;
        // The title array sets the item count: with 8 titles, indexes 0 to 7 are read from the
        // icon and URL arrays as well.
        int size = gridTitleArr.length;
        for (int i = 0; i < size; i++) {
            HomeGridViewBean bean = new HomeGridViewBean();
            bean.setTitle(gridTitleArr[i]);
            bean.setIcon(gridIconArr[i]);
            // The page title for the item's web view is the same string as its grid label.
            bean.setWebTitle(gridTitleArr[i]);
            bean.setWebUrl(gridWebUrlArr[i]);
            gridData.add(bean);
        }

        gridView.setAdapter(gridViewAdapter);
        gridViewAdapter.addList(gridData);

        gridViewAllayShow.setAdapter(gridViewAdapterAllayShow);
        // Both adapters get the same gridData, so the two grids show identical items.
        gridViewAdapterAllayShow.addList(gridData);

        listViewAdapter = new HomeListViewAdapter(getActivity());
        listView.setAdapter(listViewAdapter);

        // Cached content is drawn first so the screen is not empty while the requests run; the
        // responses then redraw the same views.
        setLocalDatas();
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_custom:
                // A null or empty session sends the user to login; otherwise the message list
                // opens.
                String session = BaseApplication.getInstance().getSession();
                if (TextUtils.isEmpty(session))
                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);
                else
                    startActivity(new Intent(getActivity(), MessageListActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Reads the three JSON strings the success handlers saved and parses them with the same bean
     * classes; an empty or missing value leaves that part of the screen as it is.
     */
    private void setLocalDatas() {
        String banner = PreferenceUtils.getHomeBanner(getActivity());
        if (!TextUtils.isEmpty(banner)) {
            ApiResponseBean.HeaderImageBean data = JSONObject.parseObject(banner, ApiResponseBean.HeaderImageBean.class);
            bannerViewPager.setData(data);
        }

        String articlesTitle = PreferenceUtils.getHomeArticlesTitle(getActivity());
        if (!TextUtils.isEmpty(articlesTitle)) {
            ApiResponseBean.HomeArticleTitle data = JSONObject.parseObject(articlesTitle, ApiResponseBean.HomeArticleTitle.class);
            tvArticleTitle.setText(data.getTitle());
            tvArticleTitleAllayShow.setText(data.getTitle());
        }

        String articlesList = PreferenceUtils.getHomeArticlesList(getActivity());
        if (!TextUtils.isEmpty(articlesList)) {
            ApiResponseBean.HomeArticleBean data = JSONObject.parseObject(articlesList, ApiResponseBean.HomeArticleBean.class);
            listViewAdapter.addList(data.getArticles());
        }
    }

    /**
     * Every call starts a new thread, so pulling to refresh again while one is running sends
     * another full set of three requests.
     */
    private void requestData() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                getHeaderImages();
                try {
                    // The pauses space the three requests about 400 ms from first to last; an
                    // interruption is only printed and the next request is still sent.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getArticlesTitle();
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getArticles();
            }
        }.start();

    }

    private void getHeaderImages() {
        HashMap<String, String> map = new HashMap<String, String>();

        // The listener is built from getActivity() at the time the request is made on the worker
        // thread.
        ApiRequest.requestHomeHeaderImages(map, new HttpRequestCompleteListener(getActivity(), false) {

            @Override
            public void start(IHttpRequest request) {
                swipeLayout.setRefreshing(true);
            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent,
                    boolean isSuccess) {
                // An answer that comes after the screen has gone has nothing to draw on.
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }
                    // Stored before parsing, so setLocalDatas can redraw this exact response on
                    // the next initData.
                    PreferenceUtils.setHomeBanner(getActivity(), responsJson);
                    ApiResponseBean.HeaderImageBean data = JSONObject.parseObject(responsJson, ApiResponseBean.HeaderImageBean.class);
                    bannerViewPager.setData(data);
                } else {
                    if (!TextUtils.isEmpty(msgContent))
                        DialogUtils.showDialog(getActivity(), msgContent);
                }

                // The indicator is cleared in success, fail and end alike, so it stops whichever
                // of them runs.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void fail(IHttpRequest request, int errorCode, String url) {
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void end(IHttpRequest request) {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void getArticlesTitle() {
        HashMap<String, String> map = new HashMap<String, String>();

        // Only success does anything here; on failure the cached title stays on screen.
        ApiRequest.requestArticlesTitle(map, new HttpRequestCompleteListener(getActivity(), false) {

            @Override
            public void start(IHttpRequest request) {
            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent,
                    boolean isSuccess) {
                // An answer that comes after the screen has gone has nothing to draw on.
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }

                    // Saved for setLocalDatas, then the title is written into both title views.
                    PreferenceUtils.setHomeArticlesTitle(getActivity(), responsJson);
                    ApiResponseBean.HomeArticleTitle data = JSONObject.parseObject(responsJson, ApiResponseBean.HomeArticleTitle.class);
                    tvArticleTitle.setText(data.getTitle());
                    tvArticleTitleAllayShow.setText(data.getTitle());
                } else {
                    if (!TextUtils.isEmpty(msgContent))
                        DialogUtils.showDialog(getActivity(), msgContent);
                }
            }

            @Override
            public void fail(IHttpRequest request, int errorCode, String url) {
            }

            @Override
            public void end(IHttpRequest request) {
            }
        });
    }

    private void getArticles() {
        HashMap<String, String> map = new HashMap<String, String>();

        // As with the title request, a failure leaves the cached list in place and touches no
        // indicator.
        ApiRequest.requestArticles(map, new HttpRequestCompleteListener(getActivity(), false) {

            @Override
            public void start(IHttpRequest request) {
            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent,
                    boolean isSuccess) {
                // An answer that comes after the screen has gone has nothing to draw on.
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }
                    // Raw JSON is cached before parsing; the parsed articles go to the same
                    // adapter that setLocalDatas filled from the cache.
                    PreferenceUtils.setHomeArticlesList(getActivity(), responsJson);
                    ApiResponseBean.HomeArticleBean data = JSONObject.parseObject(responsJson, ApiResponseBean.HomeArticleBean.class);
                    listViewAdapter.addList(data.getArticles());
                } else {
                    if (!TextUtils.isEmpty(msgContent))
                        DialogUtils.showDialog(getActivity(), msgContent);
                }
            }

            @Override
            public void fail(IHttpRequest request, int errorCode, String url) {
            }

            @Override
            public void end(IHttpRequest request) {
            }
        });
    }

    /**
     * A pull reloads the banner, title and articles together through requestData.
     */
    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onShowOrDissTopView(boolean show) {
        // Looked up on each call; true makes the pinned layout visible, false removes it with GONE
        // so it takes no space.
        RelativeLayout allayShowView = findView(R.id.allway_show_layout_);
        allayShowView.setVisibility(show ? View.VISIBLE : View.GONE);

    }
}
