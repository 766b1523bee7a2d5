package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;

/**
 * 改变密码接口返回
 * 
 * 
 */
public class UpdatePwdResponse extends BaseResponse {
    // 后台服务器返回内容
    @Expose
    public String  datas     = "";

}
