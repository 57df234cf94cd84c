/*
 * Grid adapter for the home page's entry tiles: each row shows a HomeGridViewBean's icon and title
 * and gets a click listener whose action depends on the tile's position. Position 6 opens the
 * bean's web page directly. Position 7 connects the chat client and, on success, opens a
 * customer-service chat. Every other position opens the web page only when the application holds a
 * non-empty session, and the login screen otherwise.
 */
package com.welterex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterex.android.BaseApplication;
import com.welterex.android.R;
import com.welterex.android.account.LoginActivity;
import com.welterex.android.bean.HomeGridViewBean;
import com.welterex.android.util.ActivityUtils;
import com.welterex.android.util.RongCloudUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

/**
 * 首页广告Adapter
 */
public class HomeGridViewAdapter extends ABaseAdapter<HomeGridViewBean> {

    /**
     * Used for resource lookup, for starting activities and for opening the chat; it is the same
     * context passed to the base adapter.
     */
    private Context mContext;

    public HomeGridViewAdapter(Context context) {
        super(context, R.layout.item_home_gridview);
        mContext = context;
    }


    @Override
    protected IViewHolder<HomeGridViewBean> getViewHolder(final int position) {
        return new IViewHolder<HomeGridViewBean>() {

            ImageView imgIcon;
            TextView tvTitle;
            View btnItem;

            @Override
            public void initView() {
                imgIcon = findView(R.id.img_icon);
                tvTitle = findView(R.id.tv_title);
                btnItem = findView(R.id.btn_item);
            }

            // A new listener is set on every bind, so the position it tests belongs to the current
            // binding even after the row view is reused.
            @Override
            public void buildData(final int position, final HomeGridViewBean obj) {
                if (obj != null) {
                    // The bean's icon string is a resource name, looked up as a mipmap in the
                    // app's own package.
                    imgIcon.setImageResource(mContext.getResources().getIdentifier(obj.getIcon(), "mipmap", mContext.getPackageName()));
                    tvTitle.setText(obj.getTitle());
                    btnItem.setTag(obj);
                }
                btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 6) {
                            ActivityUtils.startWebViewActivity(mContext, obj.getTitle(), obj.getWebUrl());
                        } else if (position == 7) {
                            //连接融云服务
                            RongCloudUtils.connect(mContext, new RongCloudUtils.RCConnectCallback() {
                                @Override
                                public void onRCTokenIncorrect() {
                                }

                                // Only a successful connect leads anywhere; the token and error
                                // callbacks are empty, so the tap then has no visible effect.
                                @Override
                                public void onRCSuccess(String userid) {
                                    openCustomService();
                                }

                                @Override
                                public void onRCError(RongIMClient.ErrorCode errorCode) {
                                }
                            }, true);
                        } else {
                            //判断是否已登陆
                            String session = BaseApplication.getInstance().getSession();
                            // Any non-empty session string counts as logged in; a null or empty
                            // one sends the user to LoginActivity instead.
                            if (!TextUtils.isEmpty(session)) {
                                ActivityUtils.startWebViewActivity(mContext, obj.getTitle(), obj.getWebUrl());
                            } else {
                                ActivityUtils.startActivity(mContext, LoginActivity.class);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Opens a customer-service chat titled 在线客服, with a service info built with a nickname; it is
     * reached only after a successful connect.
     */
    private void openCustomService() {
        String title = "在线客服";
        CSCustomServiceInfo csInfo = new CSCustomServiceInfo.Builder().nickName("融云").build();
        RongIM.getInstance().startCustomerServiceChat(mContext, "YOUR_RONGCLOUD_KEFU_ID", title, csInfo);
    }
}
