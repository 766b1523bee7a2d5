package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;
import com.mall.wine.bean.NoticeBean;

/**
 * 查看提醒接口返回
 * 
 * 
 */
public class ReadNoticeResponse extends BaseResponse {
    // 后台服务器返回内容
    @Expose
    public NoticeBean  datas     = new NoticeBean();

}
