/*
 * Shows the signed-in user's name, mobile, reference code and head image, parsed from the last
 * my-center response kept in preferences. initData draws that cached copy and then fetches a new
 * one; success saves the raw JSON and refreshUi redraws from preferences, not from the response
 * itself. onResume fetches again quietly, but only once a first request has finished and set
 * isInitData. The buttons each open a screen: messages, profile editing, settings, or a web page
 * for contact, instructions or about.
 */
package com.welterex.android.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welterex.android.BaseApplication;
import com.welterex.android.BaseFragment;
import com.welterex.android.R;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.usercenter.EditUserInfoActivity;
import com.welterex.android.usercenter.MessageListActivity;
import com.welterex.android.usercenter.SettingActivity;
import com.welterex.android.util.ActivityUtils;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.PreferenceUtils;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import ww.com.core.log.Logger;
import ww.com.core.widget.RoundImageView;
import ww.com.http.IHttpRequest;

/**
 * 我的
 */

public class UserCenterFragment extends BaseFragment {

    private View btnProfile;
    private View btnMessage;
    private View btnContact;
    private View btnInstruction;
    private View btnAbout;
    private TextView tvName;
    private TextView tvAccount;
    private TextView tvRecommend;
    private RoundImageView ivProfile;
    /**
     * Stays false until the first request succeeds or ends, so onResume sends nothing before that;
     * if no session existed at initData it never becomes true.
     */
    private boolean isInitData = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_center;
    }

    @Override
    protected void initView() {

        setTitle(getString(R.string.title_usercenter));
        getLeftTitleBtn(R.mipmap.ic_setting_xxh, this);

        btnProfile = findView(R.id.btn_profile);
        btnMessage = findView(R.id.btn_message_center);
        btnContact = findView(R.id.btn_contact_us);
        btnInstruction = findView(R.id.btn_instruction);
        btnAbout = findView(R.id.btn_about_us);

        tvName = findView(R.id.tv_name);
        tvAccount = findView(R.id.tv_account);
        tvRecommend = findView(R.id.tv_recommend_account);
        ivProfile = findView(R.id.img_profile);

        // Labels start with an empty value filled into their format strings so they read correctly
        // before any data arrives.
        tvName.setText(String.format(getString(R.string.text_name), ""));
        tvAccount.setText(String.format(getString(R.string.text_account), ""));
        // Hidden until refreshUi finds a non-empty reference code.
        tvRecommend.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        btnProfile.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnInstruction.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        refreshUi();
        // The first fetch passes true as isLoading to the listener; later fetches from onResume
        // pass false.
        getMyCenterData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInitData) {
            getMyCenterData(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_message_center:
                startActivity(new Intent(getActivity(), MessageListActivity.class));
                break;
            case R.id.btn_contact_us:
                ActivityUtils.startWebViewActivity(getActivity(), "联系我们", HtmlUrls.HTML_URL_CONTACT_US);
                break;
            case R.id.btn_instruction:
                ActivityUtils.startWebViewActivity(getActivity(), "使用说明", HtmlUrls.HTML_URL_INSTRUCTIONS);
                break;
            case R.id.btn_profile:
                startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
                break;
            case R.id.btn_about_us:
                ActivityUtils.startWebViewActivity(getActivity(), "关于我们", HtmlUrls.HTML_URL_ABOUT_US);
                break;
            // Handles the left title button set up in initView, which opens settings.
            case R.id.btn_title_left:// 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    private void getMyCenterData(boolean isLoading) {

        String session = BaseApplication.getInstance().getSession();
        // With a null or empty session nothing is sent and none of the callbacks run.
        if (!TextUtils.isEmpty(session)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("session", session);

            ApiRequest.requestMyCenter(map, new HttpRequestCompleteListener(getActivity(), isLoading) {

                @Override
                public void start(IHttpRequest request) {
                }

                @Override
                public void success(IHttpRequest request, String url, String responsJson, String msgCode,
                        String msgContent, boolean isSuccess) {
                    // An answer that comes after the screen has gone has nothing to draw on.
                    if (getActivity() == null) {
                        return;
                    }
                    if (isSuccess) {
                        if (Config.IS_DEBUG) {
                            Logger.d(responsJson);
                        }
                        // The response is cached first; refreshUi then parses it back out of
                        // preferences.
                        PreferenceUtils.setKeyMyCenter(getActivity(), responsJson);

                        refreshUi();
                        isInitData = true;
                    } else {
                        if (!TextUtils.isEmpty(msgContent)) {
                            DialogUtils.showDialog(getActivity(), msgContent);
                        }
                    }

                }

                @Override
                public void fail(IHttpRequest request, int errorCode, String url) {
                }

                @Override
                public void end(IHttpRequest request) {
                    // end also sets the flag, so a failed first request still lets later resumes
                    // try again.
                    isInitData = true;
                }
            });
        }
    }

    /**
     * An empty preference leaves the views as they are; a non-empty one needs a non-null account
     * bean, since each field is read from getMyAccount().
     */
    private void refreshUi() {
        String str = PreferenceUtils.getKeyMyCenter(getActivity());
        if (!TextUtils.isEmpty(str)) {
            ApiResponseBean.MyCenterBean data = JSONObject.parseObject(str, ApiResponseBean.MyCenterBean.class);
            tvName.setText(String.format(getString(R.string.text_name), data.getMyAccount().getUserName()));
            tvAccount.setText(String.format(getString(R.string.text_account), data.getMyAccount().getMobile()));

            // An empty reference code hides the line; otherwise it is shown with the code in the
            // format string.
            if (TextUtils.isEmpty(data.getMyAccount().getReferenceCode())) {
                tvRecommend.setVisibility(View.GONE);
            } else {
                tvRecommend.setVisibility(View.VISIBLE);
                tvRecommend.setText(String.format(getString(R.string.text_recommend_account), data.getMyAccount().getReferenceCode()));
            }

            // The image URL from the account goes to the image loader with display options built
            // from the default head icon resource.
            ImageLoader.getInstance().displayImage(data.getMyAccount().getHeadImgUrl(), ivProfile,
                    BaseApplication.getDisplayImageOpotions(R.mipmap.ic_head_xxh));
        }
    }
}
