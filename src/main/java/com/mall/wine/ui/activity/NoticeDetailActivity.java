/*
 * Shows one notice passed in the NOTICE_BEAN_ID extra and, when it is unread (isRead "0"), marks
 * it read on the server. The same condition turns on the background task and the wait and error
 * dialogs, so an already read notice is shown with no request. On a successful reply, the bean is
 * broadcast under NoticeFragment's read-notice action. getData must load bean before initWidget or
 * the isRead checks use it.
 */
package com.mall.wine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.bean.NoticeBean;
import com.mall.wine.http.request.ReadNoticeRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.ReadNoticeResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.StringUtil;

/**
 * 消息公告的Detail
 */
public class NoticeDetailActivity extends BaseActivity {

	public static final String NOTICE_BEAN_ID = "notice_bean_id";

	private ReadNoticeRequest readNoticeRequest;
	private ReadNoticeResponse readNoticeResponse;
	private TitleBar titleBar;
	private SessionPreference sp;
	private String key = null;
	private NoticeBean bean;
	private TextView wine_dec,notice_detail,notice_date;
	
	
	

	@Override
	protected boolean isShowErrorDialog() {
		// Dialogs appear only for unread notices, the only case in which a request is made.
		return "0".equals(bean.isRead)? true:false;
	}

	@Override
	protected boolean isShowWaitDialog() {
		return "0".equals(bean.isRead)? true : false;
	}

	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
		setContentView(R.layout.notice_detail_layout);

		initTitleBar();
		// getData runs before initWidget because initWidget reads bean.
		getData();
		initWidget();
	}

	private void initWidget() {
		wine_dec = (TextView) findViewById(R.id.wine_dec);
		notice_detail = (TextView) findViewById(R.id.notice_detail);
		notice_date = (TextView) findViewById(R.id.notice_date);
		wine_dec.setText(bean.title);
		notice_detail.setText(bean.contentSummary);
		// Keeps the first ten characters of the date, such as the day part of a "yyyy-MM-dd
		// HH:mm:ss" string; a date shorter than ten characters throws.
		notice_date.setText(bean.date.substring(0, 10));
	}
	private void getData() {
		sp = new SessionPreference(this);
		// The key is read once when the screen opens.
		key = sp.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
		readNoticeRequest = new ReadNoticeRequest();
		readNoticeResponse = null;
		bean = (NoticeBean) getIntent().getSerializableExtra(NOTICE_BEAN_ID);
	}

	/**
	 * 初始化titleBar
	 */
	public void initTitleBar() {
		titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.notice_detail));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void prepareForBackgroundTask() {
	}

	@Override
	protected boolean isNeedBackgroundTask() {
		return "0".equals(bean.isRead)? true:false;
	}

	@Override
	protected BaseResponse excuteTaskInBackground() {
		// The request is skipped when the key or notice_id is empty; the response then stays null
		// from getData and finishInUIThread takes the failure branch.
		if (!StringUtil.isNull(key) && !StringUtil.isNull(bean.notice_id)) {
			readNoticeResponse = readNoticeRequest.getReadNoticeInfo(key, bean.notice_id);
		}
		return readNoticeResponse;
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
		// Success requires both a response and non-null datas.
		if (readNoticeResponse != null && readNoticeResponse.datas != null) {
			Log.d("Wine", "\u6d88\u606f\u516c\u544a\u7f6e\u4e3a\u5df2\u8bfb\u6210\u529f");
			// The broadcast carries the whole bean so the receiving side can identify which notice
			// was read.
			Intent intent = new Intent(NoticeFragment.BROADCAST_READ_NOTICE_ACTION);
			Bundle bundle = new Bundle();
			bundle.putSerializable(NoticeFragment.BROADCAST_KEY_NOTICE_BEAN, bean);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		} else {
			// A failure is only logged; no message is shown to the user.
			Log.d("Wine", "\u6d88\u606f\u516c\u544a\u7f6e\u4e3a\u5df2\u8bfb\u5931\u8d25");
		}
	}
    
	
}
