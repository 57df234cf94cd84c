package com.welterex.android.network;

import com.welterex.android.util.Config;
import com.alibaba.fastjson.JSONObject;

import ww.com.core.log.Logger;

/**
 * Reads the gateway's JSON envelope, which carries either error keys or a "result" object.
 */
public class ResponseParams {

	/**
	 * 获取ResultJson对象
	 * @param result
	 * @return
	 */
	public static JSONObject resultJson(byte[] result) {
		JSONObject json;
		try {
			json = (JSONObject) JSONObject.parse(result);
		} catch (Exception e) {
			// A body that is not a JSON object has no result either.
			return null;
		}
		if(Config.IS_DEBUG && json != null){
			Logger.json(json.toJSONString());
		}
		JSONObject re = null;
		if (json != null) {
			// This is null when the body has no "result" object.
			re = json.getJSONObject("result");
		}
		return re;
	}

	/**
	 * 判断是不是请求错误的Json对象
	 * @param result 字符串对象
	 * @return true 有错误的对象 false 成功
	 */
	public static boolean isError(byte[] result) {
		boolean re = false;
		JSONObject json;
		try {
			json = (JSONObject) JSONObject.parse(result);
			// Any error key marks the response as an error.
			if (json != null
					&& (json.containsKey("errorCode")
					|| json.containsKey("errorMessage") || json.containsKey("errorCode"))) {
				re = true;
			}
		} catch (Exception e) {
			// A body that fails to parse counts as not an error; resultJson finds no result in it.
			return re;
		}
		return re;
	}

	/**
	 * 获取错误消息
	 * @param result
	 * @return
	 */
	public static String getErrorMessage(byte[] result) {
		JSONObject json = (JSONObject) JSONObject.parse(result);
		String re = "";
		if (json != null) {
			// A missing key yields null here, not the empty default.
			re = json.getString("errorMessage");
		}
		return re;
	}

	/**
	 * 获取错误对象的唯一编码
	 * @param result
	 * @return
	 */
	public static String getErrorCode(byte[] result) {
		JSONObject json = (JSONObject) JSONObject.parse(result);
		String re = "";
		if (json != null) {
			re = json.getString("errorCode");
		}
		return re;
	}

	/**
	 * 获取错误对象的唯一号
	 * @param result
	 * @return
	 */
	public static String getErrorSn(byte[] result) {
		JSONObject json = (JSONObject) JSONObject.parse(result);
		String re = "";
		if (json != null) {
			re = json.getString("errorSn");
		}
		return re;
	}

}
