package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;

/**
 * 更新用户信息接口返回
 * 
 * 
 */
public class UpdateUserResponse extends BaseResponse {
    // 后台服务器返回内容
    @Expose
    public String  datas    = "";
}
