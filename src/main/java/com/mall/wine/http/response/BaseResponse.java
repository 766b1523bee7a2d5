package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;

/**
 * 接口返回结果基础类
 * 
 * 
 */
public class BaseResponse {
    // 后台服务器返回状态码
    @Expose
    public String  code     = "";

}
