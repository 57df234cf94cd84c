/*
 * Working replacement for the ww.com.http OkHttp request: sends a GET (parameters as a query)
 * or a POST (parameters as a UTF-8 form) with okhttp3, and calls the listener on the main
 * thread in the order onStart, onSuccess or onFail, onEnd.
 *
 * onStart is posted to the main looper before the call is enqueued, and every later callback
 * is posted to the same looper, so the order holds whichever thread calls requestStart.
 */
package ww.com.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRequest implements IHttpRequest {

    /** Status passed to onFail when no HTTP answer was received. */
    private static final int NO_RESPONSE = -1;

    private final String baseUrl;
    private final OkHttpClient client;
    private final AjaxParams params;
    private final RequestTypeEnum type;
    private volatile IHttpRequestCompleteListener listener;

    private OkHttpRequest(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.client = builder.client != null ? builder.client : new OkHttpClient();
        this.params = builder.params != null ? builder.params : new AjaxParams();
        this.type = builder.type != null ? builder.type : RequestTypeEnum.GET;
    }

    @Override
    public void setHttpRequestCompleteListener(IHttpRequestCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestStart() {
        final IHttpRequestCompleteListener target = listener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onStart(OkHttpRequest.this);
                }
            }
        });

        final Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            postFailure(mainHandler, target, NO_RESPONSE, e.getMessage());
            return;
        }
        final String url = request.url().toString();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(mainHandler, target, NO_RESPONSE, messageOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final byte[] body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody != null ? responseBody.bytes() : new byte[0];
                } catch (IOException e) {
                    postFailure(mainHandler, target, NO_RESPONSE, messageOf(e));
                    return;
                } finally {
                    response.close();
                }
                if (code >= 200 && code < 300) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                target.onSuccess(OkHttpRequest.this, url, body);
                                target.onEnd(OkHttpRequest.this);
                            }
                        }
                    });
                } else {
                    String message = response.message();
                    if (message == null || message.length() == 0) {
                        message = "HTTP " + code;
                    }
                    postFailure(mainHandler, target, code, message);
                }
            }
        });
    }

    private Request buildRequest() {
        if (baseUrl == null) {
            throw new IllegalArgumentException("baseUrl is null");
        }
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("invalid url: " + baseUrl);
        }
        Map<String, String> values = params.asMap();
        Request.Builder builder = new Request.Builder();
        if (type == RequestTypeEnum.POST) {
            // FormBody encodes names and values as UTF-8.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build()).get();
        }
        return builder.build();
    }

    private void postFailure(Handler mainHandler, final IHttpRequestCompleteListener target,
                             final int statusCode, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onFail(OkHttpRequest.this, statusCode, message);
                    target.onEnd(OkHttpRequest.this);
                }
            }
        });
    }

    private static String messageOf(IOException e) {
        String message = e.getMessage();
        return message != null ? message : e.getClass().getName();
    }

    public static class Builder {

        private String baseUrl;
        private OkHttpClient client;
        private AjaxParams params;
        private RequestTypeEnum type;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder params(AjaxParams params) {
            this.params = params;
            return this;
        }

        public Builder type(RequestTypeEnum type) {
            this.type = type;
            return this;
        }

        public OkHttpRequest build() {
            return new OkHttpRequest(this);
        }
    }
}
