/*
 * Version-check result: update flags, download address, newest version, package size and
 * description, all strings starting empty.
 */
package com.mall.wine.bean;

import com.google.gson.annotations.Expose;

public class VersionBean {
	@Expose
	public String has_update = "";//是否有版本更新
	@Expose
	public String force_update = "";// 强制更新与否
	@Expose
	public  String download_url = "";// 下载地址
	@Expose
	public String new_version = ""; //最新版本号
	@Expose
	public String size = "";	//安装包大小
	@Expose
	public String feature_description = "";
}
