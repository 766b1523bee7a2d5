package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;

/**
 * 获取服务器地址接口返回
 * 
 */
public class GetServerResponse extends BaseResponse {
    // 后台服务器返回内容
    @Expose
    public String  datas     = "";

}
