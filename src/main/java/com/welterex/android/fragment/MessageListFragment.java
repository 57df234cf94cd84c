/*
 * Shows one page-by-page list of messages, either the read or the unread kind, chosen by a tag
 * kept in the fragment arguments. getMessage tracks the paging position in three strings taken
 * from each response and decides whether another page is worth requesting. Every response is
 * stored in an application-wide list for that tag, and refreshUi reads it back from there and
 * either appends it to the adapter or passes it with addList. onResume and pull-to-refresh reload
 * from page one; stopping a scroll on the last row asks for the next page.
 */
package com.welterex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.welterex.android.BaseApplication;
import com.welterex.android.BaseFragment;
import com.welterex.android.R;
import com.welterex.android.adapter.MessageRecyclerAdapter;
import com.welterex.android.bean.ApiRequestBean;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.usercenter.MessageListActivity;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

/**
 * 消息列表fragment
 */
@SuppressLint("ValidFragment")
public class MessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Cast in initView, so the hosting activity must be a MessageListActivity or initView throws
     * ClassCastException.
     */
    private MessageListActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MessageRecyclerAdapter mAdapter;
    /**
     * The empty list given to the adapter at creation; refreshUi later points this field at the
     * application's list for the tag.
     */
    private List<ApiResponseBean.MessageListBean.Items> listData = new ArrayList<ApiResponseBean.MessageListBean.Items>();
    /**
     * Compared against fragmentTag and sent as the message type in the request.
     */
    public static String TAG_READ = "READ";
    public static String TAG_UNREAD = "UNREAD";

    private String fragmentTag;
    /**
     * Page the server last reported as current; with lastIndex and nextIndex it is copied from
     * each response, and "0" in nextIndex means no next page is known.
     */
    private String curIndex = "1";
    private String pageSize = "30";
    private String lastIndex = "0";
    private String nextIndex = "0";
    /**
     * The page actually requested: nextIndex when it is not "0", otherwise curIndex.
     */
    private String requestIndex = "1";
    /**
     * Updated on every scroll and read when scrolling stops, to tell whether the last row is on
     * screen.
     */
    private int lastVisibleItem;

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * The tag must be TAG_READ or TAG_UNREAD. It is sent as the message type and picks which
     * application-wide list the results are stored in. Any other value means refreshUi leaves
     * listData unchanged. It is kept in the arguments, so a fragment that the system recreates
     * through the no-argument constructor gets it back.
     */
    public MessageListFragment(String tag) {
        super();
        this.fragmentTag = tag;
        Bundle args = new Bundle();
        args.putString("fragmentTag", tag);
        setArguments(args);
    }

    public MessageListFragment() {
        super();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected void initView() {
        // Needs the arguments set by the tag constructor; a fragment made with the no-argument
        // constructor and no arguments throws NullPointerException here.
        fragmentTag = getArguments().getString("fragmentTag");
        activity = (MessageListActivity) getActivity();
        swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = contentView.findViewById(R.id.recyclerview);

        // The rows never change the RecyclerView's own size, so it can skip re-measuring when
        // items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MessageRecyclerAdapter(listData, getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped and the last adapter item is visible:
                // with 30 items, lastVisibleItem must be 29 so that 29 + 1 equals 30.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    getMessage(true, fragmentTag);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page one rather than appending.
        getMessage(false, fragmentTag);
    }

    /**
     * Reads the list that success stored for this tag back from the application; isAppend chooses
     * appendList for a next page and addList for a reload.
     */
    private void refreshUi(boolean isAppend) {
        if (TAG_READ.equals(fragmentTag)) {
            listData = BaseApplication.getInstance().getMessageReadData();
        } else if (TAG_UNREAD.equals(fragmentTag)) {
            listData = BaseApplication.getInstance().getMessageUnReadData();
        }

        if (isAppend)
            mAdapter.appendList(listData);
        else
            mAdapter.addList(listData);
    }

    @Override
    public void onRefresh() {
        getMessage(false, fragmentTag);
    }

    /** 加载消息列表 **/
    private void getMessage(boolean isAppend, String messageType) {
        // A reload resets paging so that curIndex "1" differs from lastIndex "0" and page 1 is
        // always requested.
        if (!isAppend) {
            curIndex = "1";
            lastIndex = "0";
            nextIndex = "0";
            requestIndex = "1";
        }

        // Example: after a response with curIndex "1", nextIndex "2" and lastIndex "3", scrolling
        // to the end requests page "2".
        if (!"0".equals(nextIndex)) {
            requestIndex = nextIndex;
        } else {
            requestIndex = curIndex;
        }
        // When the server has reported the current page as the last one, appending sends nothing,
        // and the refresh indicator is left as it is.
        if (!curIndex.equals(lastIndex)) {
            getMessage(requestIndex, pageSize, isAppend, messageType);
        }
    }

    private void getMessage(String pageIndex, String pageSize, final boolean isAppend, String messageType) {

        // The message type travels inside Smr; page index, page size and Smr go out as fastjson
        // under "$JSON" next to the session.
        ApiRequestBean.MessageListBean.Smr smr = new ApiRequestBean.MessageListBean.Smr();
        smr.setMessageType(messageType);

        ApiRequestBean.MessageListBean businessParams = new ApiRequestBean.MessageListBean();

        businessParams.setPageIndex(pageIndex);
        businessParams.setPageSize(pageSize);
        businessParams.setSmr(smr);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("session", BaseApplication.getInstance().getSession());
        map.put("$JSON", JSONObject.toJSONString(businessParams));

        ApiRequest.requestMessageList(map, new HttpRequestCompleteListener(getActivity(), true) {

            @Override
            public void start(IHttpRequest request) {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent,
                    boolean isSuccess) {

                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }

                    ApiResponseBean.MessageListBean data = JSONObject.parseObject(responsJson, ApiResponseBean.MessageListBean.class);
                    // Paging state and stored data change only when the response parsed to a bean.
                    if(data != null) {
                        curIndex = data.getCurIndex();
                        lastIndex = data.getLastIndex();
                        nextIndex = data.getNextIndex();
    
                        // Stored under the fragment's tag first, because refreshUi reads the list
                        // back from the application rather than from data.
                        if (TAG_READ.equals(fragmentTag)){
                            BaseApplication.getInstance().setMessageReadData(data.getItems());
                        }
                        else if (TAG_UNREAD.equals(fragmentTag))
                            BaseApplication.getInstance().setMessageUnReadData(data.getItems());
    
                        refreshUi(isAppend);
                    }
                }
                swipeRefreshLayout.setRefreshing(false);

                // Any non-empty server message is shown as a dialog, whether or not the request
                // succeeded.
                if (!TextUtils.isEmpty(msgContent)) {
                    DialogUtils.showDialog(getActivity(), msgContent);
                }
            }

            @Override
            public void fail(IHttpRequest request, int errorCode, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void end(IHttpRequest request) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
