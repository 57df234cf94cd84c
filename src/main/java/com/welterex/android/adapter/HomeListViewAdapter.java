/*
 * List adapter for home-page articles: each row shows an article's head and outline, and a tap
 * opens its content URL in the web view. The adapter itself is the single click listener for all
 * rows. The bound article reaches onClick as the row button's tag.
 */
package com.welterex.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welterex.android.R;
import com.welterex.android.WebViewActivity;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.util.ActivityUtils;

/**
 * 文章列表Adapter
 */

public class HomeListViewAdapter extends ABaseAdapter<ApiResponseBean.HomeArticleBean.Articles> implements
        View.OnClickListener {

    private Context mContext;

    public HomeListViewAdapter(Context context) {
        super(context, R.layout.item_home_listview);
        mContext = context;
    }

    @Override
    protected IViewHolder<ApiResponseBean.HomeArticleBean.Articles> getViewHolder(int position) {
        return new IViewHolder<ApiResponseBean.HomeArticleBean.Articles>() {

            TextView tvTitle;
            TextView tvContent;
            View btnItem;
            View btLineView;

            @Override
            public void initView() {
                tvTitle = findView(R.id.tv_title);
                tvContent = findView(R.id.tv_content);
                btnItem = findView(R.id.btn_item);
                btLineView = findView(R.id.bt_line_view);
                // Set once per holder; onClick reads the article from the tag, which buildData
                // refreshes on every bind.
                btnItem.setOnClickListener(HomeListViewAdapter.this);
            }

            @Override
            public void buildData(int position, ApiResponseBean.HomeArticleBean.Articles obj) {
                if (obj != null) {
                    tvTitle.setText(obj.getHead());
                    tvContent.setText(obj.getOutline());
                    btnItem.setTag(obj);
                }

                // Visibility is set in both branches because rows are reused. The last row hides
                // its bottom divider; with 5 items, only position 4 does.
                if (position == getCount() - 1) {
                    btLineView.setVisibility(View.GONE);
                } else {
                    btLineView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_item:
                ApiResponseBean.HomeArticleBean.Articles dataBean = (ApiResponseBean.HomeArticleBean.Articles) v.getTag();
                // The title argument is WebViewActivity.NAV_TITLE_BAR rather than the article's
                // head.
                ActivityUtils.startWebViewActivity(mContext, WebViewActivity.NAV_TITLE_BAR, dataBean.getContentUrl());
                break;
        }
    }
}
