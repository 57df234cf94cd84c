/*
 * Builds and sends signed POST calls to a JSON gateway. Each public requestX method only picks a
 * gateway method code and passes its params to request. request fills in the URL, builds a
 * passport from PassPort plus the code, signs it with sign and wraps code, passport and params in
 * PostParams. The whole JSON goes as one form field over a new OkHttpClient, and the outcome
 * reaches the caller's IHttpRequestCompleteListener. Without a network connection nothing is sent
 * and the listener is failed on the main thread.
 */
package com.welterex.android.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welterex.android.BaseApplication;
import com.welterex.android.util.Config;
import com.welterex.android.util.PreferenceUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import ww.com.core.NetworkUtil;
import ww.com.core.log.Logger;
import ww.com.http.AjaxParams;
import ww.com.http.IHttpRequest;
import ww.com.http.IHttpRequestCompleteListener;
import ww.com.http.OkHttpRequest;

public class ApiRequest {

	/**
	 * Used only by requestWay; every other call goes to the host saved in preferences.
	 */
	public static String BASE_URL = "https://gateway.example/open/gateway";

	/**
	 * Placed at both ends of the string that sign hashes, so the server must use the same value to
	 * check signatures.
	 */
	public static String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * 获取服务器域名
	 * @param params
	 * @param listener
	 */
	public static void requestWay(HashMap<String, String> params,IHttpRequestCompleteListener listener) {
		// Codes are a service name and a method name joined by a dot; the code goes into the
		// passport before signing, so it is covered by the signature.
		String code = "ehl.home.business.BusinessCenter4Broker"+"."+"getServerDomainName";
		request(BASE_URL, params, code, listener);
	}

	/**
	 * 请求验证码
	 * @param params
	 * @param listener
	 */
	public static void requestVCode(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4UserLogin"+"."+"sendSmsVerifyCode";
		request(params,code,listener);
	}

	/**
	 * 立即注册
	 * @param params
	 * @param listener
	 */
	public static void requestRegister(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4UserLogin"+"."+"regByMobile";
		request(params,code,listener);
	}

	/**
	 * 登录
	 * @param params
	 * @param listener
	 */
	public static void requestLogin(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4UserLogin"+"."+"loginBroker";
		request(params,code,listener);
	}

	/**
	 * 重置密码
	 * @param params
	 * @param listener
     */
	public static void requestRsetPaaword(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4UserLogin"+"."+"resetPassword";
		request(params,code,listener);
	}

	/**
	 * 登出
	 * @param params
	 * @param listener
	 */
	public static void requestLogout(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4User"+"."+"logout";
		request(params,code,listener);
	}

	/**
	 * 获取我的中心资料
	 * @param params
	 * @param listener
     */
	public static void requestMyCenter(HashMap<String, String> params,IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4Broker"+"."+"queryMyCenter";
		request(params, code, listener);
	}

	/**
	 * 修改经纪人信息
	 * @param params
	 * @param listener
	 */
	public static void requestUpdateBroker(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4Broker"+"."+"updateBroker";
		request(params, code, listener);
	}

	/**
	 * 获得消息列表
	 * @param params
	 * @param listener
	 */
	public static void requestMessageList(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4SystemMessageRecord"+"."+"queryMyMessages";
		request(params, code, listener);
	}
	public static void requestHomeHeaderImages(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4Broker"+"."+"queryHeaderImges";
		request(params, code, listener);
	}
	public static void requestArticles(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4Broker"+"."+"queryArticles";
		request(params, code, listener);
	}
	public static void requestArticlesTitle(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4Broker"+"."+"getArticleTitle";
		request(params, code, listener);
	}
	/**
	 * 获取消息详情
	 * @param params
	 * @param listener
	 */
	public static void requestMessageDetail(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4SystemMessageRecord"+"."+"getSystemMessageDetail";
		request(params, code, listener);
	}
	/**
	 * 获取融云的token
	 * @param params
	 * @param listener
	 */
    public static void requestRYToken(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4Broker"+"."+"getRongCloudToken";
		request(params, code, listener);
    }

	/**
	 * 获取安全令牌---阿里云OSS
	 * @param params
	 * @param listener
	 */
	public static void requestAliOSSSTS(HashMap<String, String> params, IHttpRequestCompleteListener listener) {
		String code = "ehl.home.business.BusinessCenter4Broker" + "." + "getAliyunConfig";
		request(params, code, listener);
	}

	/**
	 * 请求网络
	 * @param params
	 * @param code
	 * @param listener
	 */
	private static void request(HashMap<String, String> params, String code,
                                IHttpRequestCompleteListener listener) {
		// A null url makes the full request use the saved API host.
		request(null, params, code, listener);
	}

	/**
	 * 签名并以POST方式发送请求，url 为空时使用已保存的API地址
	 * @param url
	 * @param params
	 * @param code
	 * @param listener
     */
	private static void request(String url, HashMap<String, String> params, String code,
                                final IHttpRequestCompleteListener listener) {
		// 网络未连接
		if (!NetworkUtil.isConnected(BaseApplication.getInstance())) {

			// When the device is offline nothing is sent; the listener fails on the main thread as
			// a request with no answer would.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Status -1 with a null request marks this offline case; onStart is never
					// called for it.
					listener.onFail(null, -1, "网络未连接");
					listener.onEnd(null);
				}
			});
			return;
		}
		//URL 为空，以默认URL
		if(TextUtils.isEmpty(url)){
			url = PreferenceUtils.getApiHost(BaseApplication.getInstance())+"open/gateway";
		}

		PassPort passPort = new PassPort();
		// fastjson serializes PassPort through its getters, so getTimestamp stamps the passport
		// with the time of this call.
		JSONObject jsonObj = (JSONObject) JSONObject.toJSON(passPort);
		JSONObject paramsJsonObj = new JSONObject();
		// code is added before sign runs, so it is part of the hashed string; sign itself is added
		// afterwards and is not.
		jsonObj.put("code", code);

		String sign = sign(params, jsonObj, paramsJsonObj);

		// After signing, session stays only in the passport and every other param only in params.
		paramsJsonObj.remove("session");
		jsonObj.put("sign", sign);

		PostParams postParams = new PostParams();
		postParams.setCode(code);
		postParams.setPassport(jsonObj);
		postParams.setParams(paramsJsonObj);
		JSONObject postJson = (JSONObject) JSONObject.toJSON(postParams);
		if(Config.IS_DEBUG) {
			Logger.i(postJson.toString());
		}

		// The server receives one form field "$data" holding JSON shaped as code, passport with
		// sign, and params.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.addParameters("$data", postJson.toString());

		// A new OkHttpClient is built on every call, so requests share no connection pool or
		// client settings.
		OkHttpClient client = new OkHttpClient.Builder().build();
		OkHttpRequest okHttpRequest = new OkHttpRequest.Builder()
				.baseUrl(url)
				.client(client)
				.params(ajaxParams)
				.type(IHttpRequest.RequestTypeEnum.POST).build();
		okHttpRequest.setHttpRequestCompleteListener(listener);
		okHttpRequest.requestStart();
	}

	/**
	 * 将参数按照ASCII排序，然后在获取sign
	 * @param params
	 * @param jsonObj
	 * @param paramsJson
     * @return
     */
	public static String sign(HashMap<String, String> params, JSONObject jsonObj, JSONObject paramsJson) {
		// 将key放入list中
		List<String> tempKey = new ArrayList<String>();
		// params may be null, in which case only the passport fields are signed. Every key except
		// session is recorded in tempKey so it can be stripped from the passport after hashing.
		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();

				jsonObj.put(key, val);
				// 将参数放入request的params中
				paramsJson.put(key, val);
				if (!"session".equals(key)) {
					tempKey.add(key);
				}

			}
		}
		Set<Map.Entry<String, Object>> jsonSet = jsonObj.entrySet();
		List<Map.Entry<String, Object>> list = new ArrayList<>(jsonSet);
		// Keys are ordered by String.compareTo, byte order for ASCII with uppercase first; e.g.
		// appKey, code, format, locale, mobile, session, signMethod, timestamp.
		Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
			@Override
			public int compare(Map.Entry<String, Object> lhs,
                               Map.Entry<String, Object> rhs) {
				return lhs.getKey().compareTo(rhs.getKey());
			}
		});
		// The hashed string is the secret, then each key directly followed by its value with no
		// separators, then the secret again, e.g.
		// <secret>appKey<key>code<code>formatjson...<secret>.
		StringBuffer buffer = new StringBuffer();
		buffer.append(APP_SECRET);
		for (Map.Entry<String, Object> mapping : list) {
			// A null or empty session is dropped from the passport and left out of the hash; a
			// non-empty one is both signed and sent.
			if (mapping.getKey().equals("session")
					&& TextUtils.isEmpty((String) mapping.getValue())) {
				jsonObj.remove(mapping.getKey());
				continue;
			}
			buffer.append(mapping.getKey()).append(mapping.getValue());

		}
		buffer.append(APP_SECRET);
		String toStr = "";
		try {
			toStr = new String(buffer.toString().getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String returnStr = string2MD5(toStr);

		// Removing the param keys leaves the passport with its own fields, code and any non-empty
		// session.
		Iterator<String> iter = tempKey.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			jsonObj.remove(key);

		}
		return returnStr;

	}

	/**
	 * 转MD5加密
	 * @param inStr
	 * @return
     */
	public static String string2MD5(String inStr) {
		// Stays null if digesting throws, because the exception is swallowed.
		String result = null;
		try {
			byte[] byteArray = inStr.getBytes("utf-8");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteArray);
			byte[] md5Bytes = md5.digest();
			StringBuffer hexValue = new StringBuffer();
			// Each byte becomes two lowercase hex digits with a leading 0 below 16 (0x0a gives
			// 0a), so a successful result is 32 characters.
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = md5Bytes[i] & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			result = hexValue.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Fixed passport fields serialized through getters; a value passed to setTimestamp is replaced
	 * the next time getTimestamp runs.
	 */
	public static class PassPort {
		private String appKey = "YOUR_APP_KEY";
		private String timestamp ;
		private String format = "json";
		private String locale = "zh_CN";
		private String signMethod = "md5";
		private String session;

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public String getTimestamp() {
			Date d = new Date();
			// 24-hour local time in the device's default time zone, regenerated on every call.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timestamp = df.format(d);

			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public String getLocale() {
			return locale;
		}

		public void setLocale(String locale) {
			this.locale = locale;
		}

		public String getSession() {
			return session;
		}

		public void setSession(String session) {
			this.session = session;
		}

		public String getSignMethod() {
			return signMethod;
		}

		public void setSignMethod(String signMethod) {
			this.signMethod = signMethod;
		}

	}

	/**
	 * Request body; fastjson serializes it through its getters into code, passport and params.
	 */
	public static class PostParams {
		private String code;
		private JSONObject passport;
		private JSONObject params;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public JSONObject getPassport() {
			return passport;
		}

		public void setPassport(JSONObject passport) {
			this.passport = passport;
		}

		public JSONObject getParams() {
			return params;
		}

		public void setParams(JSONObject params) {
			this.params = params;
		}

	}

}
