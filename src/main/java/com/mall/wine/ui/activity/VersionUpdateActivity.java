/*
 * Shows whether a newer app version is available and lets the user download it, using only values
 * already kept in the session preferences. onCreate builds the preference store, title bar and
 * widgets, then picks one of two layouts from the stored update flag. Pressing download reads the
 * stored URL and fetches the package on a worker thread. That thread opens the file once it exists
 * and posts a success or failure code to the handler, so the toast is shown on the main thread.
 */
package com.mall.wine.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mall.wine.R;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.preference.SessionPreference.SessionPreferenceType;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.HttpDownloader;

import java.io.File;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener{

	
	public static final int MSG_WHAT_DOWNLOAD_SUCCESS = 1;
	public static final int MSG_WHAT_DOWNLOAD_FAILURE = 2;
	private TextView isLatestVersion;  //已经为最新版本
	private TextView hasNewVersionTextView; //有新版本 msg
	private TextView updateListTextView; //有新版本  更新列表
	private Button downloadButton; //立即下载
	private Button cancelButton; //取消
	private RelativeLayout hasNewVersionLayout; //有新版本Layout
	private SessionPreference sessionPreference;
	
	/**
	 * Created on the main thread without an explicit Looper, so it is bound to the main looper and
	 * carries the worker thread's result back to where Toasts may be shown.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_DOWNLOAD_SUCCESS:
				Toast.makeText(VersionUpdateActivity.this, "安装包文件下载成功", Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_DOWNLOAD_FAILURE:
				Toast.makeText(VersionUpdateActivity.this, "安装包文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_version_update_layout);
		// Order matters: initData must create sessionPreference and initWidgets must find the
		// views before initViewDisplay reads from and writes to both.
		initData();
		initTitleBar();
		initWidgets();
		initViewDisplay();
	};
	
	private void initData(){
		sessionPreference = new SessionPreference(this);
	}
	
	protected void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.version_update));
		titleBar.initLeftBtn(null,R.drawable.back_arrow,null);
	}
	
	protected void initWidgets() {
		hasNewVersionLayout = (RelativeLayout) findViewById(R.id.rl_has_update);
		isLatestVersion = (TextView) findViewById(R.id.tv_is_latest_version);
		hasNewVersionTextView = (TextView) findViewById(R.id.tv_has_new_version);
		updateListTextView = (TextView) findViewById(R.id.tv_update_list_content);
		downloadButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		downloadButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	protected void initViewDisplay() {
		String hasUpdate = sessionPreference
				.getString(SessionPreferenceType.VERSION_PREFERENCE_HAS_UPDATE);
		// Writing the literal first keeps the comparison null-safe, so a missing flag falls to the
		// no-update branch.
		if("1".equals(hasUpdate)){
			//有新版本
			String newVersionCode = sessionPreference
					.getString(SessionPreferenceType.VERSION_PREFERENCE_NEW_VERSION);
			String featureDesc = sessionPreference
					.getString(SessionPreferenceType.VERSION_PREFERENCE_FEATURE_DESCRIPTION);
			String fileSize = sessionPreference
					.getString(SessionPreferenceType.VERSION_PREFERENCE_SIZE);
			hasNewVersionLayout.setVisibility(View.VISIBLE);
			isLatestVersion.setVisibility(View.GONE);
			// For example, version "2.1" and size "8M" give 发现新版本 2.1(8M), with the version and
			// size styled by the font tag once Html.fromHtml parses it.
			String versionInfo = "发现新版本 <font color=\"#36a9ea\">" + newVersionCode +
					"(" + fileSize + ")</font>";
			hasNewVersionTextView.setText(Html.fromHtml(versionInfo));
			updateListTextView.setText(featureDesc);
		}else{
			//无新版本
			hasNewVersionLayout.setVisibility(View.GONE);
			isLatestVersion.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * These base-class hooks do no work here; isNeedBackgroundTask returns false, and everything
	 * shown comes from preferences read in onCreate.
	 */
	@Override
	protected BaseResponse excuteTaskInBackground() {
		return null;
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
		
	}

	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
		
	}

	@Override
	protected void prepareForBackgroundTask() {
		
	}

	@Override
	protected boolean isNeedBackgroundTask() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// The URL is read at click time, so a value stored after the screen opened is still
			// used.
			final String url = sessionPreference
					.getString(SessionPreferenceType.VERSION_PREFERENCE_DOWNLOAD_URL);
			downLoad(url);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void downLoad(final String url){
		// A null or empty URL fails at once, with the toast shown directly because this still runs
		// on the main thread, and no thread is started.
		if(TextUtils.isEmpty(url)){
			Toast.makeText(this, "安装包文件下载失败", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		Toast.makeText(this, "开始下载安装包文件...", Toast.LENGTH_SHORT).show();
		// The download runs off the main thread because Android blocks network I/O there.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpDownloader dowloader = new HttpDownloader(VersionUpdateActivity.this);
				File file = dowloader.downLoadFile(url);
				Message msg = mHandler.obtainMessage();
				// On success the file is opened from this worker thread before the message is
				// sent, and the toast waits for the handler.
				if(file.exists()){
					msg.what = MSG_WHAT_DOWNLOAD_SUCCESS;
					dowloader.openFile(file);
				}else{
					msg.what = MSG_WHAT_DOWNLOAD_FAILURE;
				}
				mHandler.sendMessage(msg);
			}
		});
		t.start();
	}

}
