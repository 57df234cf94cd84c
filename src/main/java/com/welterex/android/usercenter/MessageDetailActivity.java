/*
 * Fetches and shows one system message. The record id arrives as the "recordid" intent extra. It
 * is wrapped in a SystemMessageRecord inside a MessageDetailBean and sent as JSON along with the
 * session. The response fills a title built from the sent time and a body built from the optional
 * order number, building name and message text.
 */
package com.welterex.android.usercenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welterex.android.BaseActivity;
import com.welterex.android.BaseApplication;
import com.welterex.android.R;
import com.welterex.android.bean.ApiRequestBean;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity {


    private TextView tvTitle;
    private TextView tvContent;

    /**
     * Null when the activity was started without the extra.
     */
    private String recordId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.text_message_center));
        getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh, this);
        tvTitle = findView(R.id.tv_title);
        tvContent = findView(R.id.tv_content);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_title_left:
                MessageDetailActivity.this.finish();
                break;
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent!=null){
            recordId = intent.getStringExtra("recordid");
        }
        // The request is made even when recordId is null, and the server's reply decides what is
        // shown.
        getMessageDetail(recordId);
    }

    /**
     * 获取消息详情
     */
    private void getMessageDetail(String recordid) {
        ApiRequestBean.MessageDetailBean.SystemMessageRecord record = new ApiRequestBean.MessageDetailBean.SystemMessageRecord();
        ApiRequestBean.MessageDetailBean params = new ApiRequestBean.MessageDetailBean();
        record.setRecordId(recordid);
        params.setSystemMessageRecord(record);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("session", BaseApplication.getInstance().getSession());
        // fastjson serialises the nested bean, so the record id travels inside the "$JSON"
        // parameter, not under its own key.
        param.put("$JSON", JSONObject.toJSONString(params));
        ApiRequest.requestMessageDetail(param, new HttpRequestCompleteListener(this, true) {
            @Override
            public void start(IHttpRequest request) {

            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }
                    // Parsed only on success; on a failed response, a non-empty server message is
                    // shown in a dialog instead.
                    final ApiResponseBean.MessageDetailBean result = JSONObject.parseObject(responsJson, ApiResponseBean.MessageDetailBean.class);
                    // Every single space is widened to eight, so a date and a time separated by
                    // one space appear clearly apart in the title.
                    tvTitle.setText(result.getSentSuccessTime().replaceAll(" ","        "));
                    // The order number and the building name each get their own line, and only
                    // when non-empty. The message body follows, indented by six spaces, so a
                    // message with only a body shows as six spaces plus the body.
                    StringBuilder sb = new StringBuilder();
                    if(!TextUtils.isEmpty(result.getOrderNum())){
                        sb.append("订单编号: "+result.getOrderNum()+"\n");
                    }
                    if(!TextUtils.isEmpty(result.getBuildingName())){
                        sb.append("楼盘名: "+result.getBuildingName()+"\n");
                    }
                    if(!TextUtils.isEmpty(result.getMsgContent())){
                        sb.append("      "+result.getMsgContent());
                    }
                    tvContent.setText(sb.toString());
                } else {
                    if (!TextUtils.isEmpty(msgContent)) {
                        DialogUtils.showDialog(MessageDetailActivity.this, msgContent);
                    }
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
}
