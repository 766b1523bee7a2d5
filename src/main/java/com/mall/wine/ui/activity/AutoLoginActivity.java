/*
 * Acts as the launch gate: it asks the server for version info in the background, then either
 * offers an update or sends the user onward. On a code of 200, it stores every version field in
 * the session preferences. If has_update is "1", it shows NewVersionDialog, whose buttons either
 * start the download or continue the routing. Routing sends the user to login when the stored key
 * is missing or expired, and to the main screen otherwise, then closes this activity. The download
 * runs on its own thread and reports back through mHandler with a toast.
 */
package com.mall.wine.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mall.wine.R;
import com.mall.wine.http.request.CheckVersionRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.CheckVersionResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.NewVersionDialog;
import com.mall.wine.ui.util.HttpDownloader;

import java.io.File;

public class AutoLoginActivity extends BaseActivity {
	private CheckVersionRequest cvRequest;
	private CheckVersionResponse cvResponse;
	private SessionPreference sp;

	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
		setContentView(R.layout.auto_login_layout);
		cvRequest = new CheckVersionRequest();
		cvResponse = null;
		sp = new SessionPreference(this);
	}

	@Override
	protected void prepareForBackgroundTask() {

	}

	@Override
	protected boolean isNeedBackgroundTask() {
		return true;
	}

	@Override
	protected BaseResponse excuteTaskInBackground() {
		cvResponse = cvRequest.checkVersionReq();
		return cvResponse;
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
		// A null reply, or any code but "200", skips the update check and goes straight to
		// routing.
		if (cvResponse != null && "200".equals(cvResponse.code)) {

			sp.setString(
					SessionPreference.SessionPreferenceType.VERSION_PREFERENCE_HAS_UPDATE,
					cvResponse.datas.has_update);
			sp.setString(
					SessionPreference.SessionPreferenceType.VERSION_PREFERENCE_FORCE_UPDATE,
					cvResponse.datas.force_update);
			sp.setString(
					SessionPreference.SessionPreferenceType.VERSION_PREFERENCE_DOWNLOAD_URL,
					cvResponse.datas.download_url.replace("\\", "").trim());
			sp.setString(SessionPreference.SessionPreferenceType.VERSION_PREFERENCE_NEW_VERSION,
					cvResponse.datas.new_version);
			sp.setString(
					SessionPreference.SessionPreferenceType.VERSION_PREFERENCE_FEATURE_DESCRIPTION,
					cvResponse.datas.feature_description);
			sp.setString(SessionPreference.SessionPreferenceType.VERSION_PREFERENCE_SIZE,
					cvResponse.datas.size);
			DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					downLoad(cvResponse.datas.download_url.replace("\\", "").trim());
				}
			};

			// The cancel button continues to the normal login or main-screen routing.
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dispatchProcess();
				}
			};
			// 服务器检测是否有新版本，0表示无，1表示有，如果有就跳出dialog提示
			// 服务器检测是否为强制更新，0表示否，1表示是
			if ("1".equals(cvResponse.datas.has_update)) {
				// Only the exact string "1" counts as forced; "0", an empty value or anything else
				// means not forced.
				Boolean forceUpdate = "1".equals(cvResponse.datas.force_update);
				NewVersionDialog newVersionDialog = new NewVersionDialog(this,
						cvResponse.datas.new_version,
						cvResponse.datas.size, forceUpdate, updateListener, cancelListener);
				newVersionDialog.show();
			}else {
				dispatchProcess();
			}
		}else{
			dispatchProcess();
		}
	}

	protected void dispatchProcess() {
		String key = sp
				.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
		String expiredTime = sp
				.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_EXPIRED_TIME);
		// Current Unix time in whole seconds, the unit the stored expiry is compared in.
		Long curTime = System.currentTimeMillis() / 1000;
		if (TextUtils.isEmpty(key)) {
			// 没有值
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		} else {
			// Counts as expired when the stored value is empty or the current second has reached
			// it. An expiry of 1000 at time 1000 is already expired, since the test is >=.
			if (TextUtils.isEmpty(expiredTime)
					|| curTime >= Integer.valueOf(expiredTime)) {
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, MainFragmentActivity.class);
				startActivity(i);
			}
		}
		// Runs on every path, so pressing back on the next screen does not return here.
		finish();
	}

	public static final int MSG_WHAT_DOWNLOAD_SUCCESS = 1;
	public static final int MSG_WHAT_DOWNLOAD_FAILURE = 2;
	/**
	 * Created on the thread that builds the activity, so download results are handled there, where
	 * toasts can be shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_DOWNLOAD_SUCCESS:
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(AutoLoginActivity.this, "安装包文件下载成功", 0).show();
				break;

			case MSG_WHAT_DOWNLOAD_FAILURE:
				Toast.makeText(AutoLoginActivity.this, "安装包文件下载失败", 0).show();
				break;
			default:
				break;
			}
		}
	};

	private void downLoad(final String url) {
		// An empty URL skips the download, goes straight to login and closes this screen. With a
		// non-empty URL, this screen stays open while the file downloads.
		if (!TextUtils.isEmpty(url)) {
			Toast.makeText(this, "开始下载安装包文件...", 0).show();
			// 需要网络交互所以需要到线程中进行
			Thread t = new Thread(new Runnable() {
				public void run() {
					HttpDownloader httpDownloader = new HttpDownloader(AutoLoginActivity.this);
					File resultFile = httpDownloader.downLoadFile(url);

					Message msg = mHandler.obtainMessage();
					if (resultFile.exists()) {
						msg.what = MSG_WHAT_DOWNLOAD_SUCCESS;
						// Only a file that exists is handed on to be opened; a missing file
						// reports failure instead.
						httpDownloader.openFile(resultFile);
					} else {
						msg.what = MSG_WHAT_DOWNLOAD_FAILURE;
					}
					mHandler.sendMessage(msg);
				}
			});
			t.start();
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
		}

	}
}
