/*
 * Holds the full and thumbnail picture addresses, both empty until set.
 */
package com.mall.wine.bean;

import com.google.gson.annotations.Expose;

public class PictureBean {
	@Expose
	public String picture_url = "";// 用户头像地址
	@Expose
	public String picture_thumb_url = "";// 用户头像缩略图地址
}//end PictureBean
