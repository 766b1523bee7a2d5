/*
 * Holds one page of notices in datas, with the hasmore and page_total paging values beside it.
 */
package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;
import com.mall.wine.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取历史提醒列表接口返回
 * 
 * 
 */
public class NoticeResponse extends BaseResponse {
    /**
     * Stays false when the reply omits it.
     */
    @Expose
    public boolean          hasmore      = false;
    @Expose
    public String           page_total   = "";

    // 后台服务器返回内容
    @Expose
    public List<NoticeBean> datas        = new ArrayList<NoticeBean>();

}
