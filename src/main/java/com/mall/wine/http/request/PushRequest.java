/*
 * Registers and unregisters this device for push messages. pushReq posts the session key, with the
 * given push user id as device_id, to the base from Commons.getWineServerUrl. pushLogoutReq posts
 * only the key, to a base address the caller passes in. Both parse the reply into PushResponse and
 * replace the field with it.
 */
package com.mall.wine.http.request;

import android.util.Log;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.PushResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.ParamsUtil;

public class PushRequest {
	public PushResponse pushResponse = new PushResponse();

	public PushResponse pushReq(String key, String baiduUserId) {
		String url = Commons.getWineServerUrl() + Commons.PUSH_URL;
		ParamsUtil checkVersionParams = new ParamsUtil();

		String[] params = { "key", key, "device_id", baiduUserId};
		Log.d("Wine", "PushRequest:" + params);
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,checkVersionParams.getPostParams(params)));
		Log.d("Wine", "PushResponse:" + response);
		pushResponse = JsonUtils.fromJson(response, PushResponse.class);
		return pushResponse;
	}

	public PushResponse pushLogoutReq(String key, String serverUrl) {
		// Uses the caller's base rather than the saved one, so the logout goes wherever the caller
		// chose.
		String url = serverUrl + Commons.PUSH_LOGOUT_URL;
		ParamsUtil checkVersionParams = new ParamsUtil();

		String[] params = { "key", key };
		Log.d("Wine", "PushRequest:" + params);
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,checkVersionParams.getPostParams(params)));
		Log.d("Wine", "PushResponse:" + response);
		pushResponse = JsonUtils.fromJson(response, PushResponse.class);
		return pushResponse;
	}
} // end PushRequest
