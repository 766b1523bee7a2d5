/*
 * Holds one page of order data: the list wrapper in datas, plus hasmore and page_total.
 */
package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;
import com.mall.wine.bean.OrderList;

public class OrderResponse extends BaseResponse {
    @Expose
    public boolean    hasmore    = false;
    @Expose
    public String     page_total = "";

    // 后台服务器返回内容
    @Expose
    public OrderList  datas      = new OrderList();
}
