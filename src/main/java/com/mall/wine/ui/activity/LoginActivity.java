/*
 * Shows the login form, checks that both fields are filled in, then runs the login request through
 * the BaseActivity background-task hooks. prepareForUIWidget builds the views and title, and
 * onResume recreates the request object and preference store. excuteTaskInBackground sends the
 * typed name and password and keeps the result in loginResponse, which finishInUIThread reads. On
 * code "200" the session fields are stored, the push service is asked to bind the push id,
 * MainFragmentActivity opens and this screen closes; otherwise a toast shows the server's message
 * or a generic failure.
 */
package com.mall.wine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mall.wine.R;
import com.mall.wine.http.request.LoginRequest;
import com.mall.wine.http.request.PushRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.FailureResponse;
import com.mall.wine.http.response.LoginResponse;
import com.mall.wine.http.response.PushResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.service.MyPushService;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.StringUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText userNameEt;
	private EditText pwdEt;
	private Button loginBtn;
	
	private LoginRequest loginRequest;
	/**
	 * Typed as BaseResponse because it holds a LoginResponse on success or a FailureResponse
	 * otherwise; null means the request threw.
	 */
	private BaseResponse loginResponse;
	private TitleBar titleBar;
	private PushRequest pushRequest;
	private PushResponse pushResponse;

	private SessionPreference sessionPreference;
	
	
	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		initWidget();
		initTitleBar();
	}

	private void initWidget() {
		userNameEt = (EditText) findViewById(R.id.et_login_account);
		pwdEt = (EditText) findViewById(R.id.et_login_pwd);
		loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(this);
	}
	
	/**
	 * Runs on every onResume, so each return to this screen gets a fresh request object and a
	 * cleared response. sessionPreference is also created here, so saveData relies on onResume
	 * having run.
	 */
	private void initData(){
		loginRequest = new LoginRequest();
		loginResponse = null;
		pushRequest = new PushRequest();
		pushResponse = null;
		sessionPreference = new SessionPreference(LoginActivity.this);
	}
	
	private void initTitleBar() {
		titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.login_title));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void prepareForBackgroundTask() {
	}

	@Override
	protected boolean isNeedBackgroundTask() {
		// Returning false means this screen has no task of its own at start; the login request
		// begins only through refreshData in onClick.
		return false;
	}
	
	@Override
	protected BaseResponse excuteTaskInBackground() {
		try {
			// Any exception, whether from the network or from parsing, becomes null, which
			// finishInUIThread reports with the generic failure toast.
			loginResponse = loginRequest.loginReq(userNameEt.getText().toString(), pwdEt.getText().toString());
		} catch (Exception e) {
			loginResponse = null;
		}
		return loginResponse;
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
		// Reads the field set by excuteTaskInBackground rather than the parameter.
		if (loginResponse != null) {
			if ("200".equals(loginResponse.code)) {
				// The casts assume a "200" response is a LoginResponse and any other code is a
				// FailureResponse, whose datas is the text shown in the toast.
				saveData((LoginResponse)loginResponse);
				// saveData runs before MainFragmentActivity opens because its isNeedLogin check
				// reads the stored user name and password and would send the user back to a login
				// screen if either were empty.
				startService();
				Intent intent = new Intent(this, MainFragmentActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so pressing back on the main screen does not
				// return here.
				finish();
			} else {
				// 显示错误信息
				Toast.makeText(LoginActivity.this, ((FailureResponse)loginResponse).datas, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_msg_submit_failure), Toast.LENGTH_LONG).show();
		}
	}

	private void startService() {
		Intent intent = new Intent(this, MyPushService.class);
		// The reqType extra selects the BIND_PUSH_ID action in MyPushService.
		intent.putExtra("reqType", MyPushService.BIND_PUSH_ID);
		startService(intent);
	}
	private void saveData(LoginResponse loginResponse) {
		// The login name is the account as typed, while the user name comes from the server;
		// MainFragmentActivity checks the user name and the password.
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_LOGIN_NAME, userNameEt.getText().toString());
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME, loginResponse.datas.username);
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PASSWORD, pwdEt.getText().toString());
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PHONE_NUMBER, loginResponse.datas.phone_num);
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_EXPIRED_TIME, loginResponse.datas.expired_time);
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY, loginResponse.datas.key);
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PIC_THUMB_URL,loginResponse.datas.picture_thumb_url);
		sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PIC_URL, loginResponse.datas.picture_url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// 检查账号密码是否为空
			if (StringUtil.isNull(userNameEt.getText().toString())) {
				Toast.makeText(this, getResources().getString(R.string.login_error_msg), Toast.LENGTH_LONG).show();
			} else if (StringUtil.isNull(pwdEt.getText().toString())) {
				Toast.makeText(this, getResources().getString(R.string.login_error_msg), Toast.LENGTH_LONG).show();
			} else {
				refreshData();
			}
			break;
		}
	}
}
