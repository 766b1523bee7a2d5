/*
 * Handles JPush broadcasts by action. A registration id is stored in SessionPreference. A received
 * message or notification is rebroadcast on OrderFragment's update action. An opened notification
 * launches MainFragmentActivity with a refresh extra. The last two both carry the order type read
 * from the push's extra JSON.
 */
package com.mall.wine.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.activity.MainFragmentActivity;
import com.mall.wine.ui.activity.OrderFragment;

import org.json.JSONObject;

/**
 * 接收JPush推送: 保存注册id, 订单消息点亮订单标记, 打开通知时刷新对应订单页
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			new SessionPreference(context).setString(SessionPreference.SessionPreferenceType.PUSH_REGISTER_ID,
					intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// Only relays the type; receivers registered for BROADCAST_ORDER_UPDATE act on it.
			Intent update = new Intent(OrderFragment.BROADCAST_ORDER_UPDATE);
			update.putExtra("type", getType(intent));
			context.sendBroadcast(update);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent main = new Intent(context, MainFragmentActivity.class);
			// Needed because the receiver's Context is not an Activity, and starting an activity
			// from such a context requires a new task.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// TAG_REFRESH is used as both key and value, so the extra is present with a value
			// equal to its own key.
			main.putExtra(MainFragmentActivity.TAG_REFRESH, MainFragmentActivity.TAG_REFRESH);
			main.putExtra("type", getType(intent));
			context.startActivity(main);
		}
	}

	// 推送附加字段中的订单类型: send, cancel, success
	private String getType(Intent intent) {
		try {
			// A missing type field gives an empty string through optString. Any exception while
			// parsing the extra is caught below and also yields an empty string.
			return new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString("type");
		} catch (Exception e) {
			Log.d("Wine", "MyReceiver extras: " + e);
			return "";
		}
	}
}
