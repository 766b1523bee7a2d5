/*
 * Changes the state of one goods line in an order by posting the session key, order_id, goods_id
 * and new state to the update endpoint. The reply is parsed into UpdateOrderResponse, stored in
 * the field and returned.
 */
package com.mall.wine.http.request;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.UpdateOrderResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;
import com.mall.wine.ui.util.ParamsUtil;

public class UpdateOrderRequest {
	public UpdateOrderResponse updateOrderResponse = new UpdateOrderResponse();

	public UpdateOrderResponse updateOrderStatus(String key, String id, String goodsId, String status) {
		ParamsUtil paramsUtil = new ParamsUtil();

		String[] params = { "key", key, "order_id", id, "goods_id", goodsId, "state", status };
		String url = Commons.getWineServerUrl() + Commons.UPDATE_ORDER_URL;
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.doPostHttp(url,paramsUtil.getPostParams(params)));
		updateOrderResponse = JsonUtils.fromJson(response, UpdateOrderResponse.class);
		return updateOrderResponse;
	}
} // end UpdateOrderRequest
