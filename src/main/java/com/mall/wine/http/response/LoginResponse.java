/*
 * Holds the login reply: the user under datas, plus failureMsg.
 */
package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;
import com.mall.wine.bean.UserBean;

public class LoginResponse extends BaseResponse {
	@Expose
	public UserBean datas = new UserBean();
	
	public String failureMsg;
}
