/*
 * Runs MainActivity's user centre tab, the profile editor, the settings screen and the AliOss
 * uploader under Robolectric, with AppHost registering a user and waiting on replies.
 * ActivityController lets tests order lifecycle steps, such as stopping the user centre while the
 * editor loads and restarting it later to see a refresh. Camera and crop results are faked by
 * writing bytes to the output Uri a started intent names and returning RESULT_OK. The saved avatar
 * URL and uploaded objects are checked against AppHost.gateway().
 */
package com.welterex.android.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welterex.android.AppHost;
import com.welterex.android.BaseApplication;
import com.welterex.android.MainActivity;
import com.welterex.android.R;
import com.welterex.android.util.AliOss;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.PreferenceUtils;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, profile and avatar, and settings, and AliOss's token rule. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Image bytes the tests treat as a valid picture, used for the avatar, the disk cache entry
     * and the AliOss uploads.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialog() { // a ProgressDialog is an AlertDialog too, with a null message
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    private static ActivityController<MainActivity> meTab() { // with no looper run it shows the cache
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabWidget) c.get().findViewById(android.R.id.tabs)).getChildAt(2).performClick();
        // After the click on tab index 2, executing pending transactions attaches the user centre
        // fragment so its views can be found at once.
        c.get().getSupportFragmentManager().executePendingTransactions();
        return c;
    }

    @Test
    public void userCentreShowsTheProfileFromTheCacheAndOpensItsLinks() {
        String mobile = AppHost.register("abc123");
        MainActivity main = meTab().get();
        // Until the profile is edited, the name shown is the registered mobile number.
        AppHost.until("the profile", () -> text(main, R.id.tv_name).equals("姓名：" + mobile));
        assertEquals("账号：" + mobile, text(main, R.id.tv_account));
        assertEquals("推荐码：WX", text(main, R.id.tv_recommend_account).substring(0, 6));
        // Parallel arrays: the first three buttons open a web page named by the key_url extra, and
        // the rest start the activity whose short class name is given.
        int[] links = {R.id.btn_contact_us, R.id.btn_instruction, R.id.btn_about_us,
                R.id.btn_message_center, R.id.btn_title_left, R.id.btn_profile};
        String[] to = {HtmlUrls.HTML_URL_CONTACT_US, HtmlUrls.HTML_URL_INSTRUCTIONS, HtmlUrls.HTML_URL_ABOUT_US,
                ".usercenter.MessageListActivity", ".usercenter.SettingActivity", ".usercenter.EditUserInfoActivity"};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            Intent next = AppHost.nextStarted();
            assertEquals(to[i], i < 3 ? next.getStringExtra("key_url") : next.getComponent().getShortClassName());
        }
        // A second tab, checked without waiting, must already show the name.
        assertEquals("姓名：" + mobile, text(meTab().get(), R.id.tv_name));

        ActivityController<MainActivity> left = meTab(); // left before the profile comes
        left.get().finish();
        // The screen is finished and destroyed before the profile reply, then idled for ten
        // seconds, so the test only passes if a late reply to it raises nothing.
        left.pause().stop().destroy();
        AppHost.idle(10000);
    }

    @Test
    public void editProfileUploadsTheAvatarSavesAndTheUserCentreRefreshesOnReturn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String mobile = AppHost.register("abc123");
        ActivityController<MainActivity> main = meTab();
        main.get().findViewById(R.id.btn_profile).performClick();
        Intent intent = AppHost.nextStarted();
        ActivityController<EditUserInfoActivity> c = Robolectric.buildActivity(EditUserInfoActivity.class, intent);
        EditUserInfoActivity edit = c.create().get();
        assertEquals("", text(edit, R.id.et_name)); // nothing cached, no answer yet
        // Stopping the user centre here lets main.restart() act as the return from the editor.
        main.pause().stop();
        c.start().resume().visible();
        AppHost.until("the profile", () -> text(edit, R.id.et_contact).equals(mobile));

        ShadowActivity shadow = shadowOf(edit);
        // Each pick button starts an activity for result: the album a PICK intent, the camera an
        // image capture.
        for (int button : new int[]{R.id.btn_from_album, R.id.btn_from_camera}) {
            edit.findViewById(R.id.img_profile).performClick();
            shadowOf(getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
            assertEquals(button == R.id.btn_from_album ? Intent.ACTION_PICK : "android.media.action.IMAGE_CAPTURE",
                    shadow.peekNextStartedActivityForResult().intent.getAction());
        }
        // Robolectric's BitmapFactory otherwise decodes any bytes, so the text bytes would pass as
        // a picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The first round completes the camera request from the loop above with bytes that are not
        // a picture. The second round opens the camera again and sends the image.
        for (byte[] picture : new byte[][]{"not a picture".getBytes(), PNG}) {
            if (picture == PNG) {
                edit.findViewById(R.id.img_profile).performClick();
                shadowOf(getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_from_camera).performClick();
            }
            // Capture and crop each write the picture to the Uri in the intent's output extra
            // before returning RESULT_OK.
            for (String step : new String[]{"android.media.action.IMAGE_CAPTURE", "com.android.camera.action.CROP"}) {
                Intent started = shadow.getNextStartedActivityForResult().intent;
                assertEquals(step, started.getAction());
                Files.write(Paths.get(((Uri) started.getParcelableExtra("output")).getPath()), picture);
                shadow.receiveResult(started, Activity.RESULT_OK, new Intent());
            }
            // Waits until the latest dialog has closed, for both the bad and the good picture.
            AppHost.until("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        ((TextView) edit.findViewById(R.id.et_name)).setText("王五");
        ((TextView) edit.findViewById(R.id.et_company)).setText("链家");
        edit.findViewById(R.id.btn_title_right).performClick();
        // Saving ends in the success message dialog.
        AppHost.until("the answer", () -> dialog().equals("修改成功"));
        String url = AppHost.gateway().user(mobile).getJSONObject("myAccount").getString("headImgUrl");
        // The saved avatar URL lies under the broker-avatar bucket on the gateway host, in the
        // user/ folder.
        assertTrue(url, url.startsWith("http://broker-avatar." + AppHost.gateway().getHostUrl() + "user/"));

        // Returning to the user centre refreshes its name, and a reopened editor shows both saved
        // fields.
        main.restart().resume();
        AppHost.until("the refresh", () -> text(main.get(), R.id.tv_name).equals("姓名：王五"));
        EditUserInfoActivity reopened = AppHost.open(intent);
        assertEquals("王五", text(reopened, R.id.et_name));
        assertEquals("链家", text(reopened, R.id.et_company));
    }

    @Test
    public void editProfileWithoutStorageWarnsAndItsPickButtonsDoNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AppHost.register("abc123");
        // With storage unmounted, building the editor shows a storage warning, and the album
        // button then starts nothing.
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> "空间容量不足，请清理!".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        edit.findViewById(R.id.img_profile).performClick();
        shadowOf(getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_from_album).performClick();
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void settingsShowTheVersionClearTheImageCacheAndLogOut() throws Exception {
        AppHost.register("abc123");
        String session = BaseApplication.getInstance().getSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = AppHost.open(new Intent(main, SettingActivity.class));
        assertEquals("1.0.0", text(settings, R.id.et_verions_update));
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // Puts one entry in the image disk cache so the clear button has something to remove.
        cache.save("http://127.0.0.1/a.png", new ByteArrayInputStream(PNG), null);
        settings.findViewById(R.id.btn_clearcach).performClick();
        // The clear gets 600 ms before the file and the dialog are checked.
        AppHost.idle(600);
        assertFalse(cache.get("http://127.0.0.1/a.png").exists());
        assertEquals("缓存清除成功!", dialog());

        settings.findViewById(R.id.btn_logout).performClick();
        // Logout finishes both screens, ends the session at the gateway and locally, empties the
        // stored login user and starts MainActivity again.
        AppHost.until("the logout", () -> settings.isFinishing() && main.isFinishing());
        assertFalse(AppHost.gateway().sessionActive(session));
        assertNull(BaseApplication.getInstance().getSession());
        assertEquals("", PreferenceUtils.getLoginUser(settings));
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    private static String upload(String key) {
        // A one-slot array lets the callbacks write the outcome, and until waits for either of
        // them.
        String[] outcome = new String[1];
        AliOss.asyncUploadByData(getApplication(), key, PNG, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                outcome[0] = "uploaded";
            }

            public void onFailure(PutObjectRequest request, ClientException c, ServiceException s) {
                // A failure joins request, client and service exception with spaces, so three
                // nulls read null null null.
                outcome[0] = request + " " + c + " " + s;
            }
        });
        AppHost.until("the upload of " + key, () -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void aliOssFetchesATokenOnlyOnceExpiredAndAFailedFetchFailsTheUpload() {
        AppHost.register("abc123");
        // Zero marks the cached token expired, so the first upload fetches one.
        AliOss.expiration = 0;
        assertEquals("uploaded", upload("user/1/a.png"));
        assertArrayEquals(PNG, AppHost.gateway().object("broker-avatar", "user/1/a.png"));
        // With no session a token fetch would fail, so the success for b shows the token fetched
        // for a was reused.
        BaseApplication.getInstance().setSession(null); // a fetch would fail now
        assertEquals("uploaded", upload("user/1/b.png"));
        // Expiration is in seconds. Set to the current second it counts as expired, and the
        // failing fetch fails the upload with a null request and no exceptions.
        AliOss.expiration = System.currentTimeMillis() / 1000;
        assertEquals("null null null", upload("user/1/c.png"));
    }
}
