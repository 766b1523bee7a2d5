/*
 * Process-wide application object. On creation it starts push messaging, publishes itself through
 * a static instance and opens the session preferences. It also records the device id and the
 * installed version name in static fields for other code to read. These statics are filled only
 * once onCreate has run, so reads before that see null.
 */
package com.mall.wine.ui.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mall.wine.common.MyReceiver;
import com.mall.wine.preference.SessionPreference;

public class WineApplication extends Application {
	private TelephonyManager telephonyManager;
	
	/** app的单实体对象 **/
	public static WineApplication instance;
	
	/**
	 * Filled from the telephony service in onCreate and may be null when the device reports no id.
	 */
	public static String deviceId;
	
    public SessionPreference sp;
    
    /**
     * Version name of this package as installed, set by getVersionName; it stays unset if the
     * package lookup throws.
     */
    public static String version;

	public static WineApplication getApplicationInstance() {
		return instance;
	}
	@Override
	public void onCreate() {
		Log.d("Wine", "WineApplication onCreate");
		super.onCreate();
		JPushInterface.setDebugMode(true); 	//输出所有运行状态(debug = true), 或者只输出Warning或Error(debug = false)
        JPushInterface.init(this);     		// 初始化 JPush
		// Set after push initialisation, so getApplicationInstance returns null until onCreate
		// reaches this point.
		instance = this;
		sp = new SessionPreference(this);
		this.getApplicationContext();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		deviceId = telephonyManager.getDeviceId();
		// The return value is ignored; the call is made for its side effect of filling the static
		// version field.
		getVersionName();
		
	}
	
	 private void initTimeBrodercast() {
		 IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		 MyReceiver receiver = new MyReceiver();
		 this.registerReceiver(receiver, intentFilter);
	
}
	/**
     * 获取版本名称
     */
    private String getVersionName() {
    	try {
			PackageManager pm = this.getPackageManager();
			final PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
    	return version;
    }
	
	public void deleteSP(){
		  sp.clearAllData();
		  // After this, sp is null on this instance, so any later use of it needs a new
		  // SessionPreference.
		  sp=null;
		 }
}
