/*
 * Changes the user's password by posting the session key with the old and new passwords to the
 * password endpoint, then parsing the reply into UpdatePwdResponse.
 */
package com.mall.wine.http.request;

import android.util.Log;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.UpdatePwdResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.MD5;
import com.mall.wine.ui.util.ParamsUtil;

public class UpdatePwdRequest {
	public UpdatePwdResponse updatePwdResponse = new UpdatePwdResponse();

	public UpdatePwdResponse updatePwdReq(String key, String old_password, String new_password) {
		ParamsUtil paramsUtil = new ParamsUtil();

		// Both passwords go out as MD5 digests, the same form loginReq sends, so every password
		// exchange uses one encoding.
		String[] params = { "key", key, "old_password", MD5.computeOnce(old_password), "new_password", MD5.computeOnce(new_password) };
		Log.d("Wine", "UpdatePwdRequest:" + params);
		String url = Commons.getWineServerUrl() + Commons.UPDATE_PWD_URL;
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		Log.d("Wine", "UpdatePwdResponse:" + response);
		updatePwdResponse = JsonUtils.fromJson(response, UpdatePwdResponse.class);
		return updatePwdResponse;
	}

	
} // end UpdatePwdRequest
