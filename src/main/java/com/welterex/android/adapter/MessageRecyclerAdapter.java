/*
 * RecyclerView adapter for the message list: rows show a message's header and sent time, and a tap
 * opens MessageDetailActivity with the item's record id as the "recordid" extra. The constructor's
 * list is used directly, not copied, so appendList and addList also change the caller's list. Each
 * of those methods then redraws every row with notifyDataSetChanged.
 */
package com.welterex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welterex.android.R;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.usercenter.MessageDetailActivity;

import java.util.ArrayList;
import java.util.List;

import ww.com.core.ScreenUtil;

/**
 *  消息列表Adapter
 */

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The initial empty list is always replaced by the constructor's argument.
     */
    private List<ApiResponseBean.MessageListBean.Items> mList = new ArrayList<>();
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvDate;
        public View btnV;

        public ViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_title);
            tvDate = v.findViewById(R.id.tv_date);
            btnV = v.findViewById(R.id.btn_item);
            // One listener, the adapter, serves every row; the item reaches onClick through the
            // button tag set in onBindViewHolder.
            btnV.setOnClickListener(MessageRecyclerAdapter.this);
        }
    }

    public MessageRecyclerAdapter(List<ApiResponseBean.MessageListBean.Items> myDataset, Context context) {
        mList = myDataset;
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_item:
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                intent.putExtra("recordid", ((ApiResponseBean.MessageListBean.Items)v.getTag()).getRecordId());
                mContext.startActivity(intent);
                break;
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MessageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_recycler, parent, false);
        ScreenUtil.scale(v);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (mList != null) {
            ApiResponseBean.MessageListBean.Items bean = mList.get(position);
            // Each space in the sent time becomes eight spaces. A value made of a date part, one
            // space and a time part therefore shows its two parts farther apart.
            holder.tvTitle.setText(bean.getMsgHeader());
            //将时间中的空格替换为8个空格
            holder.tvDate.setText(bean.getSentSuccessTime().replaceAll(" ", "        "));
            holder.btnV.setTag(bean);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Adds to the end, as for the next page of results; a null list adds nothing but still
     * refreshes.
     */
    public void appendList(List<ApiResponseBean.MessageListBean.Items> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents; with null the list ends up empty.
     */
    public void addList(List<ApiResponseBean.MessageListBean.Items> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }
}
