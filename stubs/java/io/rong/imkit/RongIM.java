/*
 * Plain stand-in for the RongCloud IM SDK: the chat service itself cannot be had, so this
 * class accepts any non-empty token as a successful connection and opens customer service
 * chats by starting an intent that the app or the system may or may not handle.
 *
 * connect answers on the main thread: onSuccess with a user id derived from the token, or
 * onTokenIncorrect for an empty token. startCustomerServiceChat starts an intent with action
 * "io.rong.intent.action.CUSTOMER_SERVICE" in the context's package and the extras
 * "customServiceId", "title" and "nickName"; when nothing handles it, it is logged.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

public class RongIM {

    private static final String TAG = "RongIM";
    private static final String ACTION_CUSTOMER_SERVICE = "io.rong.intent.action.CUSTOMER_SERVICE";
    private static final String EXTRA_CUSTOM_SERVICE_ID = "customServiceId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_NICK_NAME = "nickName";

    private static final RongIM INSTANCE = new RongIM();
    private static volatile Context appContext;

    private RongIM() {
    }

    /** Remembers the application context. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Connects with the token and answers through the callback on the main thread.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (token == null || token.trim().length() == 0) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(userIdOf(token.trim()));
                }
            }
        });
    }

    /**
     * Opens a chat with a customer service account.
     *
     * @param context the context to start the chat screen from; the one given to init when null
     * @param customServiceId the customer service account id
     * @param title the chat screen's title
     * @param info details about the user, may be null
     */
    public void startCustomerServiceChat(Context context, String customServiceId, String title,
                                         CSCustomServiceInfo info) {
        Context from = context != null ? context : appContext;
        if (from == null) {
            Log.e(TAG, "startCustomerServiceChat: no context, RongIM.init was not called");
            return;
        }
        Intent intent = new Intent(ACTION_CUSTOMER_SERVICE);
        intent.setPackage(from.getPackageName());
        intent.putExtra(EXTRA_CUSTOM_SERVICE_ID, customServiceId);
        intent.putExtra(EXTRA_TITLE, title);
        if (info != null) {
            intent.putExtra(EXTRA_NICK_NAME, info.getNickName());
        }
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            from.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen handles the customer service chat " + customServiceId, e);
        }
    }

    /** A stable user id for a token: the same token always gives the same id. */
    private static String userIdOf(String token) {
        return "user_" + Integer.toHexString(token.hashCode());
    }
}
