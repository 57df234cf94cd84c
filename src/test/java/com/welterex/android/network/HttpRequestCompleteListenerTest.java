/*
 * Feeds raw reply bodies to HttpRequestCompleteListener.onSuccess and a status to onFail, then
 * reads back a log of callbacks and the latest alert dialog. Before each test, a new anonymous
 * subclass records every callback as one string, so tests assert on positions in that log. The
 * expired-session case idles the main looper after the dialog's button is clicked, before it
 * checks the session and the started activity.
 */
package com.welterex.android.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welterex.android.BaseApplication;
import com.welterex.android.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ww.com.http.IHttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How answers become success or fail calls, dialogs, and a logout on an expired session. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestCompleteListenerTest {
    private Activity activity;
    /**
     * Callback log in arrival order. Success entries read ok|json|code|msg, so a null field shows
     * as the text null and an empty one as nothing between bars.
     */
    private final List<String> calls = new ArrayList<>();
    private HttpRequestCompleteListener listener;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new HttpRequestCompleteListener(activity, false) {
            public void start(IHttpRequest r) { calls.add("start"); }
            public void success(IHttpRequest r, String url, String json, String code, String msg, boolean ok) {
                calls.add(ok + "|" + json + "|" + code + "|" + msg);
            }
            public void fail(IHttpRequest r, int status, String msg) { calls.add("fail " + status); }
            public void end(IHttpRequest r) { calls.add("end"); }
        };
    }

    /**
     * Passes the body as UTF-8 bytes, keeping multi-byte messages intact, with a null request and
     * the url u.
     */
    private void answer(String body) {
        listener.onSuccess(null, "u", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Assumes an alert dialog has already been shown.
     */
    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void successRules() {
        answer("{\"result\":{\"success\":\"true\",\"msgCode\":\"0\",\"msgContent\":\"ok\",\"result\":{\"a\":1}}}");
        answer("{\"result\":{\"success\":\"false\",\"msgCode\":\"9\",\"msgContent\":\"密码错误\"}}");
        answer("{\"result\":{\"fail\":\"true\",\"result\":\"x\"}}");
        answer("{\"result\":{\"msgContent\":\"m\"}}");
        answer("{\"nothing\":1}");
        answer("plain text");
        answer("[1]");
        // Each answer logs exactly one entry, so indexes 0 to 6 follow the seven bodies, and a
        // start or end entry would shift them. With success true, json is the inner result
        // {"a":1}. With fail true and no success key, ok is false and json is x. With only
        // msgContent, ok is true and json is the whole result object.
        assertEquals("true|{\"a\":1}|0|ok", calls.get(0));
        assertTrue(calls.get(1).startsWith("false|{") && calls.get(1).endsWith("}|9|密码错误"));
        assertEquals("false|x|null|null", calls.get(2));
        assertEquals("true|{\"msgContent\":\"m\"}|null|m", calls.get(3));
        // No result object, plain text and a JSON array all give false with empty, not null, json,
        // code and message.
        assertEquals("false|||", calls.get(4));
        assertEquals("false|||", calls.get(5));
        assertEquals("false|||", calls.get(6));
    }

    @Test
    public void gatewayErrorShowsItsMessageAndHttpFailureItsStatus() {
        answer("{\"errorCode\":\"ehl.sign\",\"errorMessage\":\"签名错误\",\"errorSn\":\"1\"}");
        // An error envelope still reaches success as false with empty fields, and its errorMessage
        // is shown in a dialog. onFail instead shows error: plus the status and calls fail.
        assertEquals("false|||", calls.get(0));
        assertEquals("签名错误", dialogMessage());

        listener.onFail(null, 502, "Bad Gateway");
        assertEquals("error: 502", dialogMessage());
        assertEquals("fail 502", calls.get(1));
    }

    @Test
    public void expiredSessionLogsOutOnceConfirmed() {
        BaseApplication.getInstance().setSession("abcdef0123456789");
        answer("{\"errorCode\":\"ehl.login.001\",\"errorMessage\":\"登录已过期\",\"errorSn\":\"2\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已过期", dialogMessage());
        // The session survives until the dialog's positive button is pressed.
        assertEquals("abcdef0123456789", BaseApplication.getInstance().getSession());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted to the main looper run before the logout is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(BaseApplication.getInstance().getSession());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
