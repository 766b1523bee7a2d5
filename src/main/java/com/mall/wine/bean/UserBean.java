package com.mall.wine.bean;

import com.google.gson.annotations.Expose;

public class UserBean {
	@Expose
	public String expired_time = ""; //密钥过期时间
	@Expose
	public String username = "";//用户名
	@Expose
	public String key = "";// 用户登录密钥
	@Expose
	public String picture_thumb_url = "";// 用户头像缩略图地址
	@Expose
	public String picture_url = "";// 用户头像地址
	@Expose
	public String phone_num = "";//电话号码
}//end UserBean
