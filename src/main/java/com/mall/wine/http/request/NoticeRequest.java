/*
 * Fetches one page of notices by posting the session key, page and curpage to the notice endpoint.
 * It parses the reply and sets hasmore from how full the page is.
 */
package com.mall.wine.http.request;

import android.util.Log;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.NoticeResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.ParamsUtil;

public class NoticeRequest {
	public NoticeResponse noticeResponse = new NoticeResponse();

	public NoticeResponse getNoticeInfo(String key, String page, String curpage) {
		ParamsUtil paramsUtil = new ParamsUtil();

		String[] params = { "key", key, "page", page, "curpage", curpage };
		String url = Commons.getWineServerUrl() + Commons.NOTICE_URL;
		HttpUtil httpUtil = new HttpUtil();
		String getParams = paramsUtil.getVersionReqUrl("", params);
		Log.d("Wine", "NoticeRequest url:" + getParams);
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		Log.d("Wine", "NoticeResponse:" + response);
		noticeResponse = JsonUtils.fromJson(response, NoticeResponse.class);
		
		// 请求失败或无法解析时返回null
		if (noticeResponse != null && noticeResponse.datas != null) {
			// Here page acts as the page size: asking for 10 and getting 10 notices sets hasmore
			// true, while getting 7 sets it false. A non-numeric page throws
			// NumberFormatException.
			noticeResponse.hasmore = noticeResponse.datas.size() >= Integer.valueOf(page);
		}
		return noticeResponse;
	}
} // end NoticeRequest
