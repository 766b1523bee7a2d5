/*
 * Fetches one notice's detail by posting the session key and notice_id to the read endpoint on the
 * current base address. The reply is parsed into ReadNoticeResponse, stored in the field and
 * returned.
 */
package com.mall.wine.http.request;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.ReadNoticeResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.ParamsUtil;

public class ReadNoticeRequest {
	public ReadNoticeResponse readNoticeResponse = new ReadNoticeResponse();

	public ReadNoticeResponse getReadNoticeInfo(String key, String noticeId) {
		ParamsUtil paramsUtil = new ParamsUtil();

		String[] params = { "key", key, "notice_id", noticeId  };
		String url = Commons.getWineServerUrl() + Commons.NOTICE_READ_URL;
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		readNoticeResponse = JsonUtils.fromJson(response, ReadNoticeResponse.class);
		return readNoticeResponse;
	}
} // end ReadNoticeRequest
