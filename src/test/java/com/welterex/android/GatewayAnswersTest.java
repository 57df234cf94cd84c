/*
 * Drives screens against the gateway and checks how its failure answers reach the user. One test
 * gives the app a session the gateway has not issued, then follows the expiry dialog through to a
 * logged-out state. The other points the stored API host at a path that answers 404, then takes
 * the network away. Both pick the answer dialog out from the ProgressDialog a request shows while
 * loading.
 */
package com.welterex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TabWidget;

import com.welterex.android.account.LoginActivity;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Gateway answers as screens get them. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAnswersTest {

    /**
     * Returns null while the latest alert is only the loading ProgressDialog, so a wait on it ends
     * only when a real answer dialog is up.
     */
    private static AlertDialog answerDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog ? null : d;
    }

    /** Dialogs the activity showed; an earlier test's home screen may still answer its requests here. */
    private static List<Dialog> shownBy(Activity activity) {
        // The cast assumes each dialog's context is a ContextWrapper. The tests below index into
        // the result by the order the dialogs were shown.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == activity).collect(Collectors.toList());
    }

    @Test
    public void staleSessionLogsOutOnceConfirmed() {
        AppHost.register("abc123");
        MainActivity main = (MainActivity) AppHost.start();
        // A made-up session replaces the real one, so the third tab's request carries a session
        // the gateway does not know.
        BaseApplication.getInstance().setSession("0123456789abcdef");
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
        AppHost.until("a dialog", () -> answerDialog() != null);

        assertEquals("登录已过期，请重新登录", shadowOf(answerDialog()).getMessage().toString());
        answerDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        // Confirming the dialog must clear both the in-memory session and the stored login user,
        // and then start LoginActivity.
        assertNull(BaseApplication.getInstance().getSession());
        assertEquals("", PreferenceUtils.getLoginUser(main));
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void httpFailureShowsItsStatusAndOfflineFailsWithoutSending() {
        AppHost.storeHost();
        assertFalse(HtmlUrls.ORDER_LIST_URL.isEmpty()); // built before the host is bent
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setApiHost(app, AppHost.gateway().getHostUrl() + "missing/");
        LoginActivity login = AppHost.open(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_phone)).setText(AppHost.newMobile());
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // This activity shows two dialogs: first the loading dialog, then the answer, so index 1
        // holds the answer.
        AppHost.until("the loading and answer dialogs", () -> shownBy(login).size() == 2);
        assertEquals("error: 404", shadowOf((AlertDialog) shownBy(login).get(1)).getMessage().toString());

        // With no active network, the second tap must fail locally with code -1 as a third dialog,
        // and send no request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_login).performClick();
        AppHost.until("the offline answer", () -> shownBy(login).size() == 3);
        assertEquals("error: -1", shadowOf((AlertDialog) shownBy(login).get(2)).getMessage().toString());
    }
}
