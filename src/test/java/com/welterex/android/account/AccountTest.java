/*
 * Walks the login screen and the register and find-password screens it opens, against the gateway
 * that issues SMS codes and sessions. The helpers type text, tap a view, and read either the
 * latest toast (local input checks) or the latest answer dialog (gateway refusals). Each helper
 * resets what it reads first, so an older toast or dialog is never returned. Each test ends with a
 * real login through the gateway, and the login test also checks that a new start restores the
 * stored session.
 */
package com.welterex.android.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welterex.android.AppHost;
import com.welterex.android.BaseApplication;
import com.welterex.android.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.welterex.android.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register and find password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Resets toasts first, so null means the tap showed none. The 100 ms idle lets a posted toast
     * appear.
     */
    private static String tap(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppHost.idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits past the ProgressDialog shown during the request, for the alert carrying the gateway's
     * message.
     */
    private static String dialog(Activity a, int id) {
        ShadowAlertDialog.reset();
        a.findViewById(id).performClick();
        AppHost.until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static LoginActivity login() {
        // The host is stored before LoginActivity opens, so its requests go to the gateway.
        AppHost.storeHost();
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * A login counts when the gateway holds the session as active and the stored login user
     * contains it. The session is returned for later checks.
     */
    private static String loggedIn(Activity a) {
        String session = BaseApplication.getInstance().getSession();
        assertTrue(AppHost.gateway().sessionActive(session));
        assertTrue(PreferenceUtils.getLoginUser(a).contains(session));
        return session;
    }

    @Test
    public void registerChecksRegistersAndClosesLogin() {
        LoginActivity login = login();
        login.findViewById(btn_register).performClick();
        RegisterActivity reg = AppHost.open(AppHost.nextStarted());
        String mobile = AppHost.newMobile();
        // Only the first digit changes, to 2, and the number must be refused locally.
        type(reg, et_phone, "2" + mobile.substring(1));
        assertEquals("请输入正确的手机号码!", tap(reg, btn_get_verifycode));
        type(reg, et_phone, mobile);
        TextView button = reg.findViewById(btn_get_verifycode);
        button.performClick();
        // The button text ending in " 秒" marks the countdown. A second tap during the countdown
        // must not get a new code, so the last code stays the same.
        AppHost.until("the countdown", () -> button.getText().toString().endsWith(" 秒"));
        String code = AppHost.gateway().lastSmsCode(mobile);
        button.performClick();
        AppHost.idle(300);
        assertEquals(code, AppHost.gateway().lastSmsCode(mobile));

        // A 5-character password is refused, abc123 passes, and then the repeat must match.
        type(reg, et_password, "abc12");
        assertEquals("请输入正确格式的密码!", tap(reg, btn_register));
        type(reg, et_password, "abc123");
        type(reg, et_repeat_password, "abc124");
        assertEquals("两次输的密码不一样!", tap(reg, btn_register));
        type(reg, et_repeat_password, "abc123");
        // The checks run in order: once the passwords match, the empty code is reported, then the
        // unchecked agreement box.
        assertEquals("请输入验证码!", tap(reg, btn_register));
        type(reg, et_input_verifycode, code);
        ((CheckBox) reg.findViewById(checkbox_agree)).setChecked(false);
        assertEquals("请同意《用户隐私协议》!", tap(reg, btn_register));
        // None of the refused taps has created the user at the gateway.
        assertNull(AppHost.gateway().user(mobile));
        ((CheckBox) reg.findViewById(checkbox_agree)).setChecked(true);
        type(reg, et_input_verifycode, code + "9");
        // A wrong code passes the local checks, and the gateway refuses it in a dialog.
        assertEquals("验证码错误", dialog(reg, btn_register));

        reg.findViewById(btn_protocol).performClick();
        assertTrue(AppHost.nextStarted().getStringExtra("key_url").endsWith("brokerApp/privacy_agreement.html"));

        type(reg, et_input_verifycode, code);
        reg.findViewById(btn_register).performClick();
        // Registering closes both the register screen and the login screen under it, and leaves
        // the user logged in.
        AppHost.until("login to close", login::isFinishing);
        assertTrue(reg.isFinishing());
        loggedIn(reg);
    }

    @Test
    public void loginChecksRefusesLogsInAndStartRestores() {
        String mobile = AppHost.register("abc123");
        // The session from register is dropped, so the login below must get a new one.
        BaseApplication.getInstance().setSession(null);
        LoginActivity login = login();
        // A number missing its first digit and a password with a space fail locally, while a wrong
        // password is refused by the gateway.
        type(login, et_phone, mobile.substring(1));
        assertEquals("请输入正确的手机号码!", tap(login, btn_login));
        type(login, et_phone, mobile);
        type(login, et_password, "abc 123");
        assertEquals("请输入正确格式的密码!", tap(login, btn_login));
        type(login, et_password, "abc124");
        assertEquals("密码错误", dialog(login, btn_login));
        type(login, et_password, "abc123");
        login.findViewById(btn_login).performClick();
        AppHost.until("the login", login::isFinishing);
        String session = loggedIn(login);
        // Dropping the session and starting again must bring the same session back.
        BaseApplication.getInstance().setSession(null);
        AppHost.start();
        assertEquals(session, BaseApplication.getInstance().getSession());
    }

    @Test
    public void findPasswordResetsAndNewPasswordLogsIn() {
        String mobile = AppHost.register("abc123");
        LoginActivity login = login();
        login.findViewById(btn_findpassword).performClick();
        FindPasswordActivity find = AppHost.open(AppHost.nextStarted());
        type(find, et_phone, mobile);
        find.findViewById(btn_get_verifycode).performClick();
        TextView button = find.findViewById(btn_get_verifycode);
        AppHost.until("the countdown", () -> button.getText().toString().endsWith(" 秒"));
        // The test reads the code from the gateway and types it itself.
        assertEquals("", ((TextView) find.findViewById(et_input_verifycode)).getText().toString()); // the phone has it
        type(find, et_input_verifycode, AppHost.gateway().lastSmsCode(mobile));
        type(find, et_password, "xyz789");
        // Only one password field is filled, so the repeat check refuses the reset.
        assertEquals("两次输的密码不一样!", tap(find, btn_resetpassword));
        type(find, et_repeat_password, "xyz789");
        find.findViewById(btn_resetpassword).performClick();
        AppHost.until("the reset", find::isFinishing);
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());

        // The login screen is still open under the finished find-password screen. The old password
        // is now refused and the new one logs in.
        type(login, et_phone, mobile);
        type(login, et_password, "abc123");
        assertEquals("密码错误", dialog(login, btn_login));
        type(login, et_password, "xyz789");
        login.findViewById(btn_login).performClick();
        AppHost.until("the login", login::isFinishing);
    }
}
