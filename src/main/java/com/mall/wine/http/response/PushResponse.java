package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;

/**
 * 绑定push_id接口返回
 * 
 * 
 */
public class PushResponse extends BaseResponse {
    // 后台服务器返回内容
    @Expose
    public String  datas     = "";
}
