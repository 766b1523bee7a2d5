/*
 * Hosts four tab fragments in one container and switches between them by hiding the others and
 * showing, or adding on first use, the chosen fragment, tagged with its class name. onCreate first
 * checks the stored session; if the user name or password is missing, it opens AutoLoginActivity
 * and finishes without building the tabs. A receiver for Broadcast_Finish_Main lets other screens
 * close this activity. onNewIntent forwards refresh requests as an order broadcast. currentTag is
 * static, so the selected tab outlives an instance within the process and initWidget restores it;
 * callers pair changeTopIndicator, which updates highlight and currentTag, with
 * CustomFragmentManager, which updates fragment visibility.
 */
package com.mall.wine.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mall.wine.R;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.base.BaseFragmentActivity;
import com.mall.wine.ui.util.StringUtil;

/**
 * 主页面由中间的内容fragement以及底部的tab标签组成
 * 切换模式 : fragment栈内复用, 支持传递数据
 * fragment采用Lazy初始化, 首次切换到时才添加
 * 采用的fragment栈内复用存在的问题:
 * 		   需要注意fragment跳转可能存在的层级间数据传递等一系列的问题
 * 		   
 * 切换fragement时要更改tab标签的选中状态
 */
public class MainFragmentActivity extends BaseFragmentActivity implements
		OnClickListener {

	public static String TAB_INDICATOR_INDEX = "MainFragmentActivity.indicator.index";

	/**
	 * Action of the broadcast that closes this activity; the receiver also clears currentTag, so
	 * the next instance starts on the order tab.
	 */
	public static String Broadcast_Finish_Main = "com.mall.wine.Broadcast_Finish_Main";
	/* 底部tab标签fragments */
	private static String TAG_ORDER = OrderFragment.class.getName();
	/**
	 * Tags are the fragment class names, the same strings CustomFragmentManager uses as fragment
	 * tags, so currentTag can be compared against them directly.
	 */
	private static String TAG_MESSAGE = NoticeFragment.class.getName();
	private static String TAG_SETTING = SettingFragment.class.getName();
	private static String TAG_MORE = MoreFragment.class.getName();
	/* 记录当前tag */
	private static String currentTag = "";

	/* 底部的tab标签视图 */
	private TextView orderFrame = null;
	private TextView messageFrame = null;
	private TextView settingFrame = null;
	private TextView moreFrame = null;

	private FragmentManager fragmentManager = null;
	
	private BroadcastReceiver mReceiver;
	
	/**
	 * Holds the tab tag that was current before the last changeTopIndicator call.
	 */
	private String lastTag = "";
	private SessionPreference sp;
	
	/**
	 * Used both as the extra key and as its expected value in onNewIntent.
	 */
	public static final String TAG_REFRESH = "refresh";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_container_layout);
		// Created before isNeedLogin, which reads the stored session through it.
		sp= new SessionPreference(MainFragmentActivity.this);
		// Registered before the login check, so even when the activity finishes at once, onDestroy
		// has a registered receiver to remove.
		registerBroadcast();
		if (isNeedLogin()) {
			Intent intent = new Intent(this, AutoLoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			initWidget();
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("Wine", "MainFragmentAvtivity onResult");
		super.onResume();
		// Reports resume to JPush; paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents whose "refresh" extra equals "refresh" are forwarded; their "type" extra is
		// copied onto the OrderFragment delivery broadcast.
		if (TAG_REFRESH.equals(intent.getStringExtra(TAG_REFRESH))) {
			Intent intents = new Intent(OrderFragment.BROADCAST_ORDER_HAS_DELIVER);
			intents.putExtra("type", intent.getStringExtra("type"));
			sendBroadcast(intents);
		}
	}
	
	@Override
	protected void onPause() {
		Log.d("Wine", "MainFragmentAvtivity onPause");
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		Log.d("Wine", "MainFragmentAvtivity onDestroy");
		super.onDestroy();
		unregisterBroadcast();
	}
	
	protected void registerBroadcast() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// currentTag is cleared after finish so a later instance does not restore the
				// closed tab.
				finish();
				currentTag = "";
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Broadcast_Finish_Main);
		registerReceiver(mReceiver, intentFilter);
	}
	
	protected void unregisterBroadcast() {
		unregisterReceiver(mReceiver);
	}

	/*
	 * 初始化界面
	 */
	private void initWidget() {

		fragmentManager = getSupportFragmentManager();

		/* 初始化底部tab标签 */
		orderFrame = (TextView) findViewById(R.id.order_tag);
		messageFrame = (TextView) findViewById(R.id.message_tag);
		settingFrame = (TextView) findViewById(R.id.setting_tag);
		moreFrame = (TextView) findViewById(R.id.more_tag);

		orderFrame.setOnClickListener(this);
		messageFrame.setOnClickListener(this);
		settingFrame.setOnClickListener(this);
		moreFrame.setOnClickListener(this);

		// A non-empty currentTag comes from an earlier instance. It is cleared first so lastTag
		// records no previous tab, then the matching tab is reselected; for example, a stored
		// SettingFragment name reopens the settings tab, and any unmatched value falls to the more
		// tab.
		if (!TextUtils.isEmpty(currentTag)) {
			if (currentTag.equals(TAG_ORDER)) {
				currentTag = "";
				changeTopIndicator(TAG_ORDER);
				CustomFragmentManager(OrderFragment.class, null);
			} else if (currentTag.equals(TAG_MESSAGE)) {
				currentTag = "";
				changeTopIndicator(TAG_MESSAGE);
				CustomFragmentManager(NoticeFragment.class, null);
			} else if (currentTag.equals(TAG_SETTING)) {
				currentTag = "";
				changeTopIndicator(TAG_SETTING);
				CustomFragmentManager(SettingFragment.class, null);
			} else {
				currentTag = "";
				changeTopIndicator(TAG_MORE);
				CustomFragmentManager(MoreFragment.class, null);
			}
		} else {
			// The constant 1 always selects the order tab on a fresh start.
			switch (1) {
			case 1:
				changeTopIndicator(TAG_ORDER);
				CustomFragmentManager(OrderFragment.class, null);
				break;
			case 2:
				changeTopIndicator(TAG_MESSAGE);
				CustomFragmentManager(NoticeFragment.class, null);
				break;
			case 3:
				changeTopIndicator(TAG_SETTING);
				CustomFragmentManager(SettingFragment.class, null);
				break;
			default:
				changeTopIndicator(TAG_MORE);
				CustomFragmentManager(MoreFragment.class, null);
				break;
			}
		}
	}

	/**
	 * Login is needed when the stored user name or password is empty as judged by
	 * StringUtil.isNull; the password is not checked against the server here.
	 */
	private boolean isNeedLogin() {
		String userName = sp.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME);
		String pwd = sp.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PASSWORD);
		if(StringUtil.isNull(userName) || StringUtil.isNull(pwd)) {
			return true;
		} else {
			return false;
		}
	}
	/*
	 * 切换底部tab标签的选中状态
	 * 
	 * @param tag 表示切换fragment的标志
	 */
	private void changeTopIndicator(String tag) {
		// All four tabs are cleared and one is selected; an unknown tag leaves none selected and
		// currentTag unchanged.
		lastTag = currentTag;
		orderFrame.setSelected(false);
		messageFrame.setSelected(false);
		settingFrame.setSelected(false);
		moreFrame.setSelected(false);
		if (TAG_ORDER.equals(tag)) {
			orderFrame.setSelected(true);
			currentTag = TAG_ORDER;
		} else if (TAG_MESSAGE.equals(tag)) {
			messageFrame.setSelected(true);
			currentTag = TAG_MESSAGE;
		} else if (TAG_SETTING.equals(tag)) {
			settingFrame.setSelected(true);
			currentTag = TAG_SETTING;
		} else if (TAG_MORE.equals(tag)) {
			moreFrame.setSelected(true);
			currentTag = TAG_MORE;
		}
	}

	/*
	 * 自定义的切换Fragment
	 * 
	 * @param fragmemtClass 切换到的Fragment类
	 * 
	 * @param args 新建Fragment时传入的参数
	 */
	public void CustomFragmentManager(Class<?> fragmemtClass, Bundle args) {

		String fragmentName = fragmemtClass.getName();

		// All four are looked up up front; null means that tab has not been added yet.
		Fragment orderFragment = fragmentManager
				.findFragmentByTag(OrderFragment.class.getName());
		Fragment messageFragment = fragmentManager
				.findFragmentByTag(NoticeFragment.class.getName());
		Fragment settingFragment = fragmentManager
				.findFragmentByTag(SettingFragment.class.getName());
		Fragment moreFragment = fragmentManager
				.findFragmentByTag(MoreFragment.class.getName());
		FragmentTransaction ft = fragmentManager.beginTransaction();

		/* 找到要显示的 Fragment */
		Fragment currentFragment = fragmentManager
				.findFragmentByTag(fragmentName);

		/* 找到需要隐藏的 Fragment */
		if (fragmentName.equals(OrderFragment.class.getName())) {
			if (messageFragment != null)
				ft.hide(messageFragment);
			if (settingFragment != null)
				ft.hide(settingFragment);
			if (moreFragment != null)
				ft.hide(moreFragment);
		} else if (fragmentName.equals(NoticeFragment.class.getName())) {
			if (orderFragment != null)
				ft.hide(orderFragment);
			if (settingFragment != null)
				ft.hide(settingFragment);
			if (moreFragment != null)
				ft.hide(moreFragment);
		} else if (fragmentName.equals(SettingFragment.class.getName())) {
			if (orderFragment != null)
				ft.hide(orderFragment);
			if (messageFragment != null)
				ft.hide(messageFragment);
			if (moreFragment != null)
				ft.hide(moreFragment);
		} else if (fragmentName.equals(MoreFragment.class.getName())) {
			if (orderFragment != null)
				ft.hide(orderFragment);
			if (messageFragment != null)
				ft.hide(messageFragment);
			if (settingFragment != null)
				ft.hide(settingFragment);
		}

		/* 显示 or 添加 Fragment */
		if (currentFragment == null) {
			currentFragment = Fragment.instantiate(
					MainFragmentActivity.this.getApplicationContext(),
					fragmentName, args);
			ft.add(R.id.fragment_container, currentFragment, fragmentName);
		} else {
			ft.show(currentFragment);
		}

		// commitAllowingStateLoss lets a switch go through even after state was saved.
		// executePendingTransactions applies it at once, so the next findFragmentByTag sees the
		// new fragment.
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_tag:
			// Tapping the tab that is already current does nothing.
			if (!currentTag.equals(TAG_ORDER)) {
				changeTopIndicator(TAG_ORDER);
				CustomFragmentManager(OrderFragment.class, null);
			}
			break;
		case R.id.message_tag:
			if (!currentTag.equals(TAG_MESSAGE)) {
				changeTopIndicator(TAG_MESSAGE);
				CustomFragmentManager(NoticeFragment.class, null);
			}
			break;
		case R.id.setting_tag:
			if (!currentTag.equals(TAG_SETTING)) {
				changeTopIndicator(TAG_SETTING);
				CustomFragmentManager(SettingFragment.class, null);
			}
			break;
		case R.id.more_tag:
			if (!currentTag.equals(TAG_MORE)) {
				changeTopIndicator(TAG_MORE);
				CustomFragmentManager(MoreFragment.class, null);
			}
			break;
		}
	}

}
