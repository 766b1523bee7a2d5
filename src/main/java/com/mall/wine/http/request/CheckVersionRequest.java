/*
 * Asks the server whether a newer app build exists. The client type, running version and device id
 * go in as alternating key/value pairs, which ParamsUtil turns into a URL. The response is fetched
 * with GET, parsed into CheckVersionResponse, stored in the field and returned.
 */
package com.mall.wine.http.request;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.CheckVersionResponse;
import com.mall.wine.ui.application.WineApplication;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.ParamsUtil;

public class CheckVersionRequest {
	public CheckVersionResponse checkVersionResponse = new CheckVersionResponse();

	public CheckVersionResponse checkVersionReq() {
		ParamsUtil checkVersionParams = new ParamsUtil();

		String[] params = { "type", Commons.CLIENT, "version", WineApplication.version, "device_id", WineApplication.deviceId };
		String returnUrl = checkVersionParams.getVersionReqUrl(Commons.CHECK_VERSION_URL,params);
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.doGetHttpString(returnUrl);
		checkVersionResponse = JsonUtils.fromJson(response,CheckVersionResponse.class);
		return checkVersionResponse;
	}
} // end CheckVersionRequest
