/*
 * Holds the order-update reply, with the server text in datas.
 */
package com.mall.wine.http.response;

public class UpdateOrderResponse extends BaseResponse {
    
    public String  datas     = new String();
}
