/*
 * Updates the user's name and phone number by posting them with the session key to the profile
 * endpoint on the current base address. The reply is parsed into UpdateUserResponse, which
 * replaces the field and is returned.
 */
package com.mall.wine.http.request;

import android.util.Log;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.UpdateUserResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.ParamsUtil;

public class UpdateUserRequest {
	public UpdateUserResponse updateUserResponse = new UpdateUserResponse();

	public UpdateUserResponse updateUserInfoReq(String key, String username, String phone_num) {
		ParamsUtil paramsUtil = new ParamsUtil();

		// The name and phone are sent exactly as passed; nothing here checks or trims them.
		String[] params = { "key", key, "username", username, "phone_num", phone_num };
		Log.d("Wine", "UpdateUserRequest:" + params);
		String url = Commons.getWineServerUrl() + Commons.UPDATE_USER_URL;
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		Log.d("Wine", "UpdateUserResponse:" + response);
		updateUserResponse = JsonUtils.fromJson(response, UpdateUserResponse.class);
		return updateUserResponse;
	}

} // end UpdateUserRequest
