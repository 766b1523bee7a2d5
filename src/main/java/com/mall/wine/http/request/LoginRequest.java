/*
 * Logs a user in with two calls in a fixed order. First it posts the username to the
 * server-address lookup on the fixed test base and saves the reply's address in session
 * preferences if it is non-empty. Then it posts the login to the base from
 * Commons.getWineServerUrl, which now reflects that saved address. The reply is parsed as a
 * success first and as a failure second.
 */
package com.mall.wine.http.request;

import android.text.TextUtils;
import android.util.Log;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.FailureResponse;
import com.mall.wine.http.response.GetServerResponse;
import com.mall.wine.http.response.LoginResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.application.WineApplication;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.MD5;
import com.mall.wine.ui.util.ParamsUtil;

public class LoginRequest {
	public BaseResponse loginResponse = new BaseResponse();

	public BaseResponse loginReq(String userName, String pwd) {
		ParamsUtil paramsUtil = new ParamsUtil();
		HttpUtil httpUtil = new HttpUtil();
		
		// The lookup uses a fixed base because its reply is what decides the base address for the
		// login and later requests.
		String getServerUrl = Commons.WIN_SERVER_URL_TEST + Commons.GET_SERVER_URL;
		String[] getServerParams = {"username",userName};
		Log.d("Wine", "LoginRequest getServerParams:" + getServerParams);
		String getServerResp = httpUtil.showResponseResult(httpUtil.doPostHttp(getServerUrl,paramsUtil.getPostParams(getServerParams)));
		Log.d("Wine", "LoginRequest getServerResp:" + getServerResp);
		GetServerResponse getServerResponse = JsonUtils.fromJson(getServerResp, GetServerResponse.class);
		// A failed or empty lookup leaves any earlier saved address, or the test fallback, in
		// force.
		if(getServerResponse != null && !TextUtils.isEmpty(getServerResponse.datas)) {
			Log.d("Wine", "LoginRequest 保存获取到的ServerUrl:" + getServerResponse.datas);
			WineApplication.getApplicationInstance().sp.setString(SessionPreference.SessionPreferenceType.WINE_SERVER_URL, getServerResponse.datas);
		}
		
		String url = Commons.getWineServerUrl() + Commons.LOGIN_URL;
		// The password is sent only as its MD5 digest.
		String[] params = { "username", userName, "password", MD5.computeOnce(pwd), "client", Commons.CLIENT, "device_id", WineApplication.deviceId};
		Log.d("Wine", "LoginRequest:" + params);
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		Log.d("Wine", "LoginResponse:" + response);
		loginResponse = JsonUtils.fromJson(response, LoginResponse.class);
		// A null from the success parse means the body did not fit LoginResponse, so the same text
		// is retried as FailureResponse. Both results are held through the BaseResponse type.
		if(loginResponse == null) {
			loginResponse = JsonUtils.fromJson(response, FailureResponse.class);
		}
		return loginResponse;
	}
} // end LoginRequest
