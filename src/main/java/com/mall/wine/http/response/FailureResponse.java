package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;

/**
 * 订单失败接口返回
 * 
 */
public class FailureResponse extends BaseResponse {
    // 后台服务器返回内容
    @Expose
    public String  datas     = "";
}
