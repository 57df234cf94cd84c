/*
 * Title-bar operations that TitleBar carries out and that BaseActivity forwards one by one to its
 * own TitleBar.
 */
package com.welterex.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 通用标题栏接口
 */
public interface ITileBarInterface {
    Button getLeftTitleBtn(int _id, View.OnClickListener _listener);

    Button getRightTitleBtn(int _id, View.OnClickListener _listener);

    ImageView getTitleImg(int _id);

    TextView setTitle(String _str);

    void setTitle(View _view, RelativeLayout.LayoutParams _params);

    void setBtnLineShow(boolean show);

    void setTitleViewListener(View.OnClickListener _listener);
}
