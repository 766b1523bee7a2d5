/*
 * Holds the version-check reply, with the version details under datas.
 */
package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;
import com.mall.wine.bean.VersionBean;

/**
 * 版本更新接口返回
 */
public class CheckVersionResponse extends BaseResponse {
	@Expose
	public VersionBean datas = new VersionBean();
}
