/*
 * Shows the signed-in user's profile and lets them edit their name and company, change their
 * avatar and save. The fields are first filled from the profile JSON cached by PreferenceUtils. A
 * server request then replaces that cache, and the same refreshUi pass repaints the fields.
 * Tapping the avatar opens a camera-or-album popup. ImagePick hands back an image file, which is
 * decoded, PNG-encoded and uploaded to Alibaba OSS, and the upload's object URL is kept in
 * newProfileStr. The save button sends the three text fields plus newProfileStr in one update
 * request, so a new avatar reaches the profile only when the user saves after a successful upload.
 */
package com.welterex.android.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welterex.android.BaseActivity;
import com.welterex.android.BaseApplication;
import com.welterex.android.R;
import com.welterex.android.bean.ApiRequestBean;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.util.AliOss;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.welterex.android.util.PreferenceUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import ww.com.core.FileUtils;
import ww.com.core.ImagePick;
import ww.com.core.ScreenUtil;
import ww.com.core.exception.StorageSpaceException;
import ww.com.core.log.Logger;
import ww.com.core.widget.RoundImageView;
import ww.com.http.IHttpRequest;

/**
 * 用户信息编辑/个人中心
 */
public class EditUserInfoActivity extends BaseActivity {

    private EditText etName;//姓名
    /**
     * This is a read-only TextView, yet updateInfo still sends its text as the mobile number.
     */
    private TextView etPhone;//手机号
    private EditText etCompany;//所在公司
    private RoundImageView ivProfile;

    /**
     * Created lazily on the first avatar tap and reused after that.
     */
    private PopupWindow popup;
    /**
     * Null when storage is missing or the picker could not be built; every use checks for this.
     */
    private ImagePick imgPick;
    /**
     * Holds the avatar URL to send on save. refreshUi sets it from the cached profile, and a
     * successful upload replaces it with the new object URL. Because refreshUi also writes it, a
     * profile response that arrives after an upload puts the server's stored URL back.
     */
    private String newProfileStr = "";
    /**
     * Used to name uploaded avatar files; it stays empty until a cached profile has been parsed.
     */
    private String userId = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_userinfo;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.title_usercenter));
        getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh, this);
        getRightTitleBtn(R.mipmap.ic_save_xhh, this);
        etName = findView(R.id.et_name);
        etPhone = findView(R.id.et_contact);
        etCompany = findView(R.id.et_company);
        ivProfile = findView(R.id.img_profile);
    }

    @Override
    protected void initListener() {
        // Avatar clicks go to this activity's onClick, which opens the photo popup.
        ivProfile.setOnClickListener(this);
        // The 1:1 aspect ratio is set inside createImgPick, and cropping is switched on here when
        // there is a picker.
        imgPick = createImgPick();
        // With no picker, the popup's camera and album buttons do nothing.
        if (imgPick != null) {
            imgPick.setCrop(true);
        }
    }

    @Override
    protected void initData() {
        // Cached values are painted first, so the screen is filled before the network answers.
        refreshUi();
        getMyCenterData(true);
    }

    /**
     * 刷新界面
     */
    private void refreshUi() {
        String resultStr = PreferenceUtils.getKeyMyCenter(this);
        // An empty cache leaves the fields as they are, as on a first run before any profile
        // response.
        if (!TextUtils.isEmpty(resultStr)) {
            try {
                // A JSONException here shows a toast and closes the screen instead of leaving it
                // half-filled.
                ApiResponseBean.MyCenterBean userInfoBean = JSONObject.parseObject(PreferenceUtils.getKeyMyCenter(this), ApiResponseBean.MyCenterBean.class);
                etName.setText(userInfoBean.getMyAccount().getUserName());
                etPhone.setText(userInfoBean.getMyAccount().getMobile());
                etCompany.setText(userInfoBean.getMyBase().getCompany());
                // Resets the pending avatar to the stored URL; see the note on the field about
                // ordering.
                newProfileStr = userInfoBean.getMyAccount().getHeadImgUrl();
                userId = userInfoBean.getMyAccount().getUserId();
                ImageLoader.getInstance().displayImage(userInfoBean.getMyAccount().getHeadImgUrl(), ivProfile, BaseApplication.getDisplayImageOpotions(R.mipmap.ic_head_xxh));
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "数据初始化失败，请重试!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * 获取个人中心信息
     */
    private void getMyCenterData(boolean isLoading) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("session", BaseApplication.getInstance().getSession());
        // A network failure or a response that was not executed leaves the cached profile on
        // screen; a server message is shown only when it is non-empty.
        ApiRequest.requestMyCenter(param, new HttpRequestCompleteListener(this, isLoading) {
            @Override
            public void start(IHttpRequest request) {

            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isExec) {
                if (isExec) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }
                    // The raw response is stored first, so refreshUi reads the new data back from
                    // the cache rather than from this string.
                    PreferenceUtils.setKeyMyCenter(EditUserInfoActivity.this, responsJson);
                    refreshUi();
                } else {
                    if (!TextUtils.isEmpty(msgContent)) {
                        DialogUtils.showDialog(EditUserInfoActivity.this, msgContent);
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title buttons, the avatar and the popup buttons all share this one listener, so the
        // switch routes by view id.
        switch (v.getId()) {
            case R.id.img_profile:
                openImagePop();
                break;
            case R.id.btn_from_camera:
                // The popup is dismissed before either picker is launched; a StorageSpaceException
                // is only printed and leaves the avatar unchanged.
                closeImagePop();
                try {
                    if (imgPick != null)
                        imgPick.getCameraPhoto();
                } catch (StorageSpaceException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_from_album:
                closeImagePop();
                try {
                    if (imgPick != null)
                        imgPick.getLocalPhoto();
                } catch (StorageSpaceException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_cancel:
                closeImagePop();
                break;
            case R.id.btn_title_left:
                EditUserInfoActivity.this.finish();
                break;
            case R.id.btn_title_right:
                updateInfo();
                break;
        }
    }

    /**
     * 修改个人信息
     */
    private void updateInfo() {
        // Name, phone and company go into the UserBase part and the avatar URL into UserAccount.
        // fastjson then serialises the whole bean into the "$JSON" parameter next to the session.
        ApiRequestBean.UpdateBrokerBean params = new ApiRequestBean.UpdateBrokerBean();
        ApiRequestBean.UpdateBrokerBean.UserBase base = new ApiRequestBean.UpdateBrokerBean.UserBase();
        ApiRequestBean.UpdateBrokerBean.UserAccount account = new ApiRequestBean.UpdateBrokerBean.UserAccount();
        base.setCompany(etCompany.getText().toString());
        base.setMobile(etPhone.getText().toString());
        base.setUserName(etName.getText().toString());
        // Empty when no profile was cached and no upload has succeeded.
        account.setHeadImgUrl(newProfileStr);
        params.setUserAccount(account);
        params.setUserbase(base);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("session", BaseApplication.getInstance().getSession());
        param.put("$JSON", JSONObject.toJSONString(params));
        ApiRequest.requestUpdateBroker(param, new HttpRequestCompleteListener(this, true) {
            @Override
            public void start(IHttpRequest request) {

            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                // Both branches report msgContent, but only the failure branch skips an empty
                // message.
                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }
                    DialogUtils.showDialog(EditUserInfoActivity.this, msgContent);
                } else {
                    if (!TextUtils.isEmpty(msgContent)) {
                        DialogUtils.showDialog(EditUserInfoActivity.this, msgContent);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the picker when one exists; ImagePick decides which request
        // codes it acts on.
        super.onActivityResult(requestCode, resultCode, data);
        if (imgPick != null) {
            imgPick.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The picker writes its state into the same bundle before the base class saves its own,
        // and onRestoreInstanceState reads it back in the same order.
        if (imgPick != null) {
            imgPick.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (imgPick != null) {
            imgPick.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void openImagePop() {
        // Built only once; the three buttons share this activity's listener, so their clicks land
        // in onClick.
        if (popup == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.view_select_photo_pup, null, false);
            Button btnFromAlbum = popView.findViewById(R.id.btn_from_album);
            Button btnFromCamera = popView.findViewById(R.id.btn_from_camera);
            Button buttonCancel = popView.findViewById(R.id.btn_cancel);
            btnFromAlbum.setOnClickListener(this);
            btnFromCamera.setOnClickListener(this);
            buttonCancel.setOnClickListener(this);
            // Fills the screen, so the popup covers the whole activity while it is open.
            popup = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        }
        // This guard stops a second tap from calling showAtLocation on a popup that is already
        // showing.
        if (!popup.isShowing()) {
            popup.showAtLocation(ivProfile, Gravity.CENTER, 0, 0);
        }
    }

    private void closeImagePop() {
        // Does nothing when the popup was never created.
        if (popup != null)
            popup.dismiss();
    }

    private ImagePick createImgPick() {
        // Without external storage, the user is told to free space and no picker is made, so the
        // camera and album choices stay inactive for the life of this activity.
        boolean isMemory = FileUtils.isSdcardExist();
        if (!isMemory) {
            DialogUtils.showDialog(EditUserInfoActivity.this, "空间容量不足，请清理!");
            return null;
        }
        // An existing picker is returned as it is, so the listener and the aspect settings are
        // applied only once.
        if (imgPick == null) {
            // Any exception during construction leaves imgPick null and is only printed.
            try {
                imgPick = new ImagePick(EditUserInfoActivity.this, new ImagePick.OnBitmapListener() {
                    @Override
                    public void onSelectBitmap(String imageFile) {
                        // The loading dialog stays up until an upload callback closes it.
                        showDialog();
                        // Decodes the whole file into memory; the same Bitmap is kept so it can be
                        // shown in the avatar after the upload.
                        final Bitmap bitpicture = BitmapFactory.decodeFile(imageFile);
                        // A file the decoder can't read uploads nothing.
                        if (bitpicture == null) {
                            closeDialog();
                            return;
                        }
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 is ignored and the full
                        // decoded image is uploaded.
                        bitpicture.compress(Bitmap.CompressFormat.PNG, 100, bas);
                        // The object name is built from userId, so an upload made before any
                        // profile is cached uses the empty id.
                        final String fileName = AliOss.getUUIDNamePng(userId);
                        AliOss.asyncUploadByData(EditUserInfoActivity.this, fileName, bas.toByteArray(),
                                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                    @Override
                                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                        closeDialog();
                                        // Only this success path changes newProfileStr; the server
                                        // profile changes only when the user taps save.
                                        newProfileStr = AliOss.getObjectUrl(fileName);
                                        if (Config.IS_DEBUG) {
                                            Logger.d("UploadSuccess");
                                        }
                                        if (Config.IS_DEBUG) {
                                            Logger.d(result.getETag());
                                        }
                                        if (Config.IS_DEBUG) {
                                            Logger.d(result.getRequestId());
                                        }
                                        if (Config.IS_DEBUG) {
                                            Logger.d("url: " + newProfileStr);
                                        }
                                        // The local bitmap is displayed instead of reloading the
                                        // image from its URL.
                                        ivProfile.setImageBitmap(bitpicture);
                                    }

                                    @Override
                                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                        // On failure newProfileStr keeps its earlier value, so
                                        // saving still sends the previous avatar.
                                        closeDialog();
                                        // 请求异常
                                        if (clientExcepion != null) {
                                            // 本地异常，如网络异常等
                                            clientExcepion.printStackTrace();
                                        }
                                        if (serviceException != null) {
                                            // 服务异常
                                            if (Config.IS_DEBUG) {
                                                Logger.e(serviceException.getErrorCode());
                                            }
                                            if (Config.IS_DEBUG) {
                                                Logger.e(serviceException.getRequestId());
                                            }
                                            if (Config.IS_DEBUG) {
                                                Logger.e(serviceException.getHostId());
                                            }
                                            if (Config.IS_DEBUG) {
                                                Logger.e(serviceException.getRawMessage());
                                            }
                                        }
                                    }
                                });
                    }
                });
                imgPick.setAspectX(1);
                imgPick.setAspectY(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imgPick;
    }

    /**
     * A lazily built loading dialog for the avatar upload; closeDialog drops it, so each upload
     * builds a new one.
     */
    private ProgressDialog dialog;

    private void showDialog() {
        // Nothing is shown while the activity is finishing.
        if (!((Activity) mContext).isFinishing()) {
            if (dialog == null) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_loading, null);
                ScreenUtil.scale(view);
                // The back key can cancel it, but touching outside cannot.
                dialog = new ProgressDialog(mContext, R.style.LoadingDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                // setContentView comes after show, so the inflated loading view replaces the
                // dialog's default progress layout.
                dialog.show();
                dialog.setContentView(view);
            } else {
                dialog.show();
            }
        }
    }

    private void closeDialog() {
        if (dialog != null) {
            // Clearing the field makes a second call do nothing and forces a fresh dialog next
            // time.
            dialog.dismiss();
            dialog = null;
        }
    }
}
