/*
 * Hosts a WebViewFragment for a title and URL taken from the intent extras. initView registers a
 * receiver that updates the title text on ACTION_SET_TITLE broadcasts. It shows the title bar,
 * with a back arrow, only when the title extra equals NAV_TITLE_BAR, and then adds the fragment
 * with the same title and URL. The back key is consumed while fragment.canGoBacn() returns true.
 * The receiver is unregistered in onDestroy.
 */
package com.welterex.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.welterex.android.fragment.WebViewFragment;

public class WebViewActivity extends BaseActivity {

	/**
	 * Broadcasts with this action carry the new title in the "title" extra.
	 */
	public static final String ACTION_SET_TITLE = "action_set_title";
	/**
	 * When the title extra equals this value, the title bar and its back arrow are shown.
	 */
	public static final String NAV_TITLE_BAR = "nav_title_bar";
	private WebViewFragment fragment;
	private WebViewReciver reciver;
	private boolean navTitleBar;
	private String url;
	private String title;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_webview;
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void initView() {
		// Registered in initView and paired with unRegist in onDestroy.
		reciver=new WebViewReciver(this);
		reciver.regist();
		Intent intent=getIntent();
		if (intent != null) {
			title=intent.getStringExtra(WebViewFragment.KEY_TITLE);
			url=intent.getStringExtra(WebViewFragment.KEY_URL);
		}
		if (! TextUtils.isEmpty(title) && title.equals(NAV_TITLE_BAR)) {
			navTitleBar=true;
			// The back arrow uses this activity as its listener; onClick finishes the screen on
			// btn_title_left.
			getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh, this);
		}
		// navTitleBar starts false, so the title bar is hidden unless the marker title was passed.
		findViewById(R.id.title_bar_layout).setVisibility(navTitleBar ? View.VISIBLE : View.GONE);

		fragment= new WebViewFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle=new Bundle();
		bundle.putString(WebViewFragment.KEY_TITLE, title);
		bundle.putString(WebViewFragment.KEY_URL, url);
		fragment.setArguments(bundle);
		// replace puts this fragment into R.id.content in place of any fragment already there.
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (reciver != null) {
			reciver.unRegist();
			reciver=null;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_title_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While canGoBacn() is true the key is consumed and the activity stays open; otherwise the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && fragment.canGoBacn()) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	class WebViewReciver extends BroadcastReceiver {
		private Context context;

		public WebViewReciver(Context _context) {
			this.context=_context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (! TextUtils.isEmpty(action) && action.equals(ACTION_SET_TITLE)) {
				// Calls the outer activity's setTitle, which sets the title bar text.
				setTitle(intent.getStringExtra("title"));
			}
		}

		public void regist() {
			IntentFilter filter=new IntentFilter();
			filter.addAction(ACTION_SET_TITLE);
			// unRegist must use the same context that was registered here.
			context.registerReceiver(this, filter);
		}

		public void unRegist() {
			context.unregisterReceiver(this);
		}
	}
}
