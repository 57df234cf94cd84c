/*
 * Adapts the HTTP library's callbacks for gateway calls. onStart may show a non-cancelable loading
 * dialog, and onSuccess, onFail and onEnd close it before calling their abstract method. onSuccess
 * reads the body through ResponseParams into a result string, message code, message text and
 * success flag. Gateway errors are shown in a dialog, and code ehl.login.001 sends the user back
 * to login.
 */
package com.welterex.android.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.welterex.android.BaseApplication;
import com.welterex.android.R;
import com.welterex.android.account.LoginActivity;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.alibaba.fastjson.JSONObject;

import ww.com.core.ScreenUtil;
import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;
import ww.com.http.IHttpRequestCompleteListener;

public abstract class HttpRequestCompleteListener implements IHttpRequestCompleteListener{
	/** 是否显示Dialog */
	private boolean showDialog;
	/** Activity上下文对象 */
	private Context mContext;
	/** 加载Dialog */
	private ProgressDialog dialog;

	/**
	 * @param context Activity上下文
	 * @param isShowDialog 是否显示Dialog
	 */
	public HttpRequestCompleteListener(Context context, boolean isShowDialog) {
		this.showDialog = isShowDialog;
		this.mContext = context;
	}

	private void showDialog(){
		// The cast requires an Activity context whenever dialogs are enabled; a finishing activity
		// gets no dialog.
		if (showDialog && !((Activity) mContext).isFinishing()) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_loading, null);
			ScreenUtil.scale(view);
			dialog = new ProgressDialog(mContext, R.style.LoadingDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			dialog.setContentView(view);
		}
	}

	private void closeDialog(){
		// dialog is nulled after dismissing, so the repeat call from onEnd after onSuccess or
		// onFail does nothing.
		if(null != dialog && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onStart(IHttpRequest httpRequest) {
		showDialog();
		start(httpRequest);
	}

	@Override
	public void onSuccess(IHttpRequest httpRequest, String url, byte[] data) {
		closeDialog();
		if(ResponseParams.isError(data)){	// 服务器返回的错误
			if(Config.IS_DEBUG) {
				Logger.d(JSONObject.parse(data).toString());
			}
			// Subclasses get empty strings and false before the error dialog appears, so their
			// failure path also runs for gateway errors.
			success(httpRequest, url,"","","",false);//如果返回 得是数据为空
			if(!"ehl.login.001".equals(ResponseParams.getErrorCode(data))){
				DialogUtils.showDialog(mContext, ResponseParams.getErrorMessage(data));
			} else {
				DialogUtils.showDialog(mContext, "提示", ResponseParams.getErrorMessage(data),
						"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseApplication.getInstance().exitApp();
						mContext.startActivity(new Intent(mContext, LoginActivity.class));//session过期，跳到登录界面
					}
				}, "", null, false);
			}
		} else {	// 请求成功
			// ResultJson
			JSONObject resultJson = ResponseParams.resultJson(data);
			if(resultJson!=null) {
				ApiResponseBean.BaseResponsBean baseResponesBean = JSONObject.parseObject(resultJson.toJSONString(), ApiResponseBean.BaseResponsBean.class);
				boolean isSuc = true;
				// Failed only when success is the string "false" or fail is "true"; other or
				// missing values count as success.
				if("false".equals(baseResponesBean.getSuccess()) || "true".equals(baseResponesBean.getFail())){
					isSuc = false;
				}
				//application操作成功
				success(httpRequest, url, TextUtils.isEmpty(baseResponesBean.getResult()) ? resultJson.toJSONString() : baseResponesBean.getResult(),baseResponesBean.getMsgCode(),baseResponesBean.getMsgContent(),isSuc);
			}else{
				// A body without a result object reaches subclasses as an empty failure.
				success(httpRequest, url,"","","",false);//如果返回 得是数据为空

			}

		}
	}

	@Override
	public void onFail(IHttpRequest httpRequest, int statusCode, String msg) {
		closeDialog();
		// Only the status code is shown, e.g. "error: -1" for the offline case in ApiRequest; msg
		// goes to fail alone.
		DialogUtils.showDialog(mContext, "error: " +statusCode);
		fail(httpRequest, statusCode, msg);
	}

	@Override
	public void onEnd(IHttpRequest httpRequest) {
		closeDialog();
		end(httpRequest);
	}

	/**
	 * Request开始执行
	 * @param httpRequest 当前请求
	 */
	public abstract void start(IHttpRequest httpRequest);

	/**
	 * Request执行完毕，返回结果
	 * @param httpRequest 当前请求
	 * @param url 当前请求地址
	 * @param resultJson 返回的数据
	 * @param msgCode 消息码
	 * @param msgContent 消息内容
	 * @param isSuccess 是否成功
	 */
	public abstract void success(IHttpRequest httpRequest, String url, String resultJson, String msgCode, String msgContent, boolean isSuccess);

	/**
	 * Request发生错误
	 * @param httpRequest 当前请求
	 * @param statusCode 错误码
	 * @param msg 错误描述
	 */
	public abstract void fail(IHttpRequest httpRequest, int statusCode, String msg);

	/**
	 * Request执行完成
	 * @param httpRequest 当前请求
	 */
	public abstract void end(IHttpRequest httpRequest);
}
