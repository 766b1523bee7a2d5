/*
 * Posts order queries to a caller-chosen relative endpoint on the current base address and parses
 * each reply into OrderResponse. The three methods differ only in the filters they send: paging, a
 * goods id, or a member and address pair. Only the paged call computes hasmore. Each call replaces
 * the shared field, so it holds the most recent result, which may be null.
 */
package com.mall.wine.http.request;

import android.util.Log;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.OrderResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.ParamsUtil;

public class OrderRequest {
	public OrderResponse orderResponse = new OrderResponse();

	public OrderResponse getOrderInfo(String urlString, String key, String status, String page,
			String curpage) {
		// Reset so a previous call's result is dropped before this request. The parse below
		// overwrites it again.
		orderResponse = new OrderResponse();
		ParamsUtil paramsUtil = new ParamsUtil();

		// pagesize takes page and pagenum takes curpage, so page is the number of orders asked
		// for.
		String[] params = { "key", key, "order_state", status, "pagesize", page, "pagenum", curpage};
		String url = Commons.getWineServerUrl() + urlString;
		String getParams = paramsUtil.getVersionReqUrl("", params);
		Log.d("Wine", "OrderRequest url:" + getParams);
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		Log.d("Wine", "OrderResponse:" + response);
		orderResponse = JsonUtils.fromJson(response, OrderResponse.class);
		
		// 请求失败或无法解析时返回null, 由调用方处理
		if (orderResponse != null && orderResponse.datas != null) {
			// A full page signals that more may follow: pagesize 20 with 20 orders back gives
			// hasmore true, and 15 gives false. A non-numeric page throws NumberFormatException.
			orderResponse.hasmore = orderResponse.datas.order_list.size() >= Integer.valueOf(page);
		}
		return orderResponse;
	}
	
	public OrderResponse getAddrList(String urlString, String key, String status, String goodsId) {
		orderResponse = new OrderResponse();
		ParamsUtil paramsUtil = new ParamsUtil();

		// Sends one goods id alongside the state, with no paging and no hasmore check.
		String[] params = { "key", key, "order_state", status, "goods_id", goodsId};
		String url = Commons.getWineServerUrl() + urlString;
		String getParams = paramsUtil.getVersionReqUrl("", params);
		Log.d("Wine", "OrderRequest getAddrList url:" + getParams);
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		Log.d("Wine", "OrderResponse getAddrList:" + response);
		orderResponse = JsonUtils.fromJson(response, OrderResponse.class);
		return orderResponse;
	}
	
	
	public OrderResponse getGoodsList(String urlString, String key, String status, String memberId, String  addressId) {
		orderResponse = new OrderResponse();
		ParamsUtil paramsUtil = new ParamsUtil();

		// Narrows by member and address instead of goods. The reply is returned as parsed, without
		// a hasmore check.
		String[] params = { "key", key, "order_state", status, "member_id", memberId, "address_id", addressId};
		String url = Commons.getWineServerUrl() + urlString;
		String getParams = paramsUtil.getVersionReqUrl("", params);
		Log.d("Wine", "OrderRequest getGoodsList url:" + getParams);
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		Log.d("Wine", "OrderResponse getGoodsList:" + response);
		orderResponse = JsonUtils.fromJson(response, OrderResponse.class);
		return orderResponse;
	}
} // end OrderRequest
