/*
 * Changes the user's password. submitModify checks that the old password is filled in and that the
 * new one is filled in and matches its repeat, then calls refreshData. excuteTaskInBackground
 * sends the stored session key with the old and new passwords. finishInUIThread treats datas "1"
 * as success: it stores the new password in the session, clears the held passwords and closes. Any
 * other reply, or a request that threw, shows the failure toast. The oldPassword and newPassword
 * fields carry the values from the click to the background task and to saveData.
 */
package com.mall.wine.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.mall.wine.R;
import com.mall.wine.http.request.UpdatePwdRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.UpdatePwdResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.CommonUtil;

public class ModifyPwdActivity extends BaseActivity implements OnClickListener {
	private EditText oldPwdEditText, newPwdEditText, newPwdAgainEditText;
	private Button confirmButton, cancelButton;
	private UpdatePwdRequest updatePwdRequest;
	private UpdatePwdResponse updatePwdResponse;
	private SessionPreference sessionPreference;
	/**
	 * Set in submitModify, read by excuteTaskInBackground and saveData.
	 */
	private String oldPassword;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_modify_pwd_layout);
		// initData runs first so the preference store and request exist before any button can be
		// tapped.
		initData();
		initTitleBar();
		initWidgets();
	}

	public void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.modify_pwd));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	private void initData() {
		sessionPreference = new SessionPreference(this);
		updatePwdRequest = new UpdatePwdRequest();
		updatePwdResponse = null;
	}

	protected void initWidgets() {
		oldPwdEditText = (EditText) findViewById(R.id.et_input_old_pwd);
		newPwdEditText = (EditText) findViewById(R.id.et_input_new_pwd);
		newPwdAgainEditText = (EditText) findViewById(R.id.et_input_new_pwd_again);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			submitModify();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}

	}

	@Override
	protected void prepareForBackgroundTask() {
	}

	@Override
	protected boolean isNeedBackgroundTask() {
		// No task runs on its own; the request starts only through refreshData in submitModify.
		return false;
	}

	@Override
	protected BaseResponse excuteTaskInBackground() {
		try {
			// The key is read at request time, so it is the one saved by the most recent login.
			String key = sessionPreference.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
			updatePwdResponse = updatePwdRequest.updatePwdReq(key, oldPassword,
					newPassword);

		} catch (Exception e) {
			// Any exception becomes null, which finishInUIThread reports as a failure toast.
			updatePwdResponse = null;
		}
		return updatePwdResponse;
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
		// Reads the field set in excuteTaskInBackground, not the parameter.
		if (updatePwdResponse != null) {
			saveData(updatePwdResponse);
		} else {
			CommonUtil.showToast(R.string.toast_msg_submit_failure, this);
		}
	}

	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
	}

	private void saveData(UpdatePwdResponse updatePwdResp) {
		// Only the exact string "1" counts as success; any other value, including null, is a
		// failure.
		if ("1".equals(updatePwdResp.datas)) {
			CommonUtil.showToast(R.string.toast_msg_submit_success, this);
			// Keeps the stored password, whose presence MainFragmentActivity checks, equal to the
			// new one.
			sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PASSWORD, newPassword);
			// Cleared only on success; after a failure they stay until the next submit overwrites
			// them.
			oldPassword = null;
			newPassword = null;
			finish();
		} else {
			CommonUtil.showToast(R.string.toast_msg_submit_failure, this);
		}
	}

	protected void submitModify() {
		oldPassword = oldPwdEditText.getText().toString();
		newPassword = newPwdEditText.getText().toString();
		String newPasswordAgain = newPwdAgainEditText.getText().toString();
		// Checks run in order and only the first failure is shown; for example, old "a", new "b",
		// repeat "c" gives the mismatch toast.
		if (TextUtils.isEmpty(oldPassword)) {
			CommonUtil.showToast(R.string.toast_msg_old_pwd_is_null, this);
		} else if (TextUtils.isEmpty(newPassword)) {
			CommonUtil.showToast(R.string.toast_msg_new_pwd_is_null, this);
		} else if (!newPassword.equals(newPasswordAgain)) {
			CommonUtil.showToast(R.string.toast_msg_pwd_twice_is_differ, this);
		} else {
			refreshData();
		}
	}

}
