/*
 * Central constants for the server API, plus resolution of the base address. Every endpoint
 * constant is a relative path that the request classes append to the base returned by
 * getWineServerUrl. That method reads the address saved in session preferences and falls back to
 * the test address when none is stored. The saved value is written during login, so any request
 * made before a successful server lookup goes to the test address.
 */
package com.mall.wine.common;

import android.text.TextUtils;

import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.application.WineApplication;

public class Commons {
	// 头像文件夹名称
	public static final String HEAD_ICON_FOLDER = "headIcons";
	// 保存文件目录
	public final static String SAVE_DIR_NAME = "Wine";
	
	public static final String WIN_SERVER_URL_TEST = "http://www.wineshop.example/mobile/";  //测试环境服务器地址

	public static final String WINE_SERVER_URL = "http://203.0.113.38/shop/"; //线上服务器地址
	
	// 请求服务器地址，未保存时使用测试环境服务器地址
	public static final String getWineServerUrl() {
		SessionPreference sp = WineApplication.getApplicationInstance().sp;
		String serverUrl = sp.getString(SessionPreference.SessionPreferenceType.WINE_SERVER_URL);
		// TextUtils.isEmpty treats both null and an empty string as unset, so either one falls
		// back to the test address.
		if(TextUtils.isEmpty(serverUrl)) {
			serverUrl = WIN_SERVER_URL_TEST;
		}
		return serverUrl;
	}

    // 登录客户端
  	public static final String CLIENT = "android"; 
	
	// 检查版本最新接口
	public static final String CHECK_VERSION_URL = "index.php?act=deliver_index&op=app_version";
	
	// 获取服务器地址
	public static final String GET_SERVER_URL = "index.php?act=deliver_index&op=getserveraddress";
	
	// 登录请求接口
	public static final String LOGIN_URL = "index.php?act=deliver_login";
	
	// 消息推送请求接口
	public static final String PUSH_URL = "index.php?act=deliver_login&op=register_device";
	
	// 退出登录请求接口
	public static final String PUSH_LOGOUT_URL = "index.php?act=deliver_login&op=logout";
	
	// 公告请求接口
	public static final String NOTICE_URL = "index.php?act=deliver_notice&op=notice_list";
	
	// 获取公告详情
	public static final String NOTICE_READ_URL = "index.php?act=deliver_notice&op=read_notice";
	
	// 订单商品列表请求接口
	public static final String ORDER_URL = "index.php?act=deliver_order&op=order_goods_list";
	
	// 订单商品分组
	public static final String ORDER_GOODS_URL = "index.php?act=deliver_order&op=order_goods_group";
	
	// 订单地址分组
	public static final String ORDER_ADDR_URL = "index.php?act=deliver_order&op=order_address_group";
	//更新订单状态
	public static final String UPDATE_ORDER_URL = "index.php?act=deliver_order&op=update_order_state";
	
	// 用户信息更新接口
	public static final String UPDATE_USER_URL = "index.php?act=deliver_profile&op=update_profile";
	
	// 用户密码更新接口
	public static final String UPDATE_PWD_URL = "index.php?act=deliver_profile&op=update_password";
	
	// 用户头像更新接口
	public static final String UPLOAD_PHOTO_URL = "index.php?act=deliver_profile&op=update_photo";
	
}
