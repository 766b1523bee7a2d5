/*
 * Displays notices in a three-page ViewPager of XListViews: all, unread and read. allList is the
 * single source of data. finishInUIThread fills it from NoticeResponse pages, and a broadcast from
 * the detail screen marks one notice read in it. showNotices rebuilds the other two lists from it
 * and updates the counts and the new badge. Pull-to-refresh resets curPage to 0 and load more
 * increments it before refreshData. excuteTaskInBackground sends curPage and pageSize with the
 * login key. The receiver is registered in prepareForUIWidget and unregistered in onDestroyView.
 */
package com.mall.wine.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.bean.NoticeBean;
import com.mall.wine.http.request.NoticeRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.NoticeResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.adapter.MyViewPagerAdapter;
import com.mall.wine.ui.base.BaseFragment;
import com.mall.wine.ui.component.XListView.XListView;
import com.mall.wine.ui.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息公告: 全部、未读、已读三个列表
 */
public class NoticeFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Action and extra key under which a read NoticeBean is broadcast; the receiver below matches
	 * it by notice_id.
	 */
	public static String BROADCAST_READ_NOTICE_ACTION = "com.mall.wine.BROADCAST_READ_NOTICE";
	public static String BROADCAST_KEY_NOTICE_BEAN = "notice_bean";

	private ViewPager viewPager;
	private XListView allListView, unreadListView, readListView;
	private TextView allCount, unreadCount, readCount;
	private View newBadge;

	private List<NoticeBean> allList = new ArrayList<NoticeBean>();
	private List<NoticeBean> unreadList = new ArrayList<NoticeBean>();
	private List<NoticeBean> readList = new ArrayList<NoticeBean>();
	/**
	 * Each adapter keeps a reference to one of the lists above, so clearing and refilling those
	 * lists in place is enough before notifyDataSetChanged.
	 */
	private NoticeAdapter allAdapter, unreadAdapter, readAdapter;

	/**
	 * The page size is sent as a string. curPage is zero-based, and page 0 is the one that
	 * replaces the list rather than appending to it.
	 */
	private String pageSize = "10";
	private int curPage = 0;
	private SessionPreference sessionPreference;
	private BroadcastReceiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notice_fragment_layout, container, false);
	}

	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
		getTitleBar().setTitle(R.string.notice);
		View contentView = getView();
		contentView.findViewById(R.id.all_notice).setOnClickListener(this);
		contentView.findViewById(R.id.unread_notices).setOnClickListener(this);
		contentView.findViewById(R.id.read_notices).setOnClickListener(this);
		allCount = (TextView) contentView.findViewById(R.id.all_notice_count);
		unreadCount = (TextView) contentView.findViewById(R.id.unread_notices_count);
		readCount = (TextView) contentView.findViewById(R.id.read_notices_count);
		newBadge = contentView.findViewById(R.id.all_notice_new_badge);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View allView = inflater.inflate(R.layout.notice_all_layout, null);
		View unreadView = inflater.inflate(R.layout.notice_unread_layout, null);
		View readView = inflater.inflate(R.layout.notice_is_read_layout, null);
		allAdapter = new NoticeAdapter(allList);
		unreadAdapter = new NoticeAdapter(unreadList);
		readAdapter = new NoticeAdapter(readList);
		// All three lists share this fragment as their XListView listener, so pulling or loading
		// on any of them reloads the same data.
		allListView = initListView(allView, R.id.wine_notice_list, allAdapter);
		unreadListView = initListView(unreadView, R.id.unread_notice_list, unreadAdapter);
		readListView = initListView(readView, R.id.read_notice_list, readAdapter);

		List<View> views = new ArrayList<View>();
		views.add(allView);
		views.add(unreadView);
		views.add(readView);
		viewPager = (ViewPager) contentView.findViewById(R.id.notice_vPager);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		registerBroadcast();
	}

	private XListView initListView(View page, int listId, final NoticeAdapter adapter) {
		XListView listView = (XListView) page.findViewById(listId);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部占一个位置
				Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
				intent.putExtra(NoticeDetailActivity.NOTICE_BEAN_ID, (NoticeBean) adapter.getItem(position - 1));
				startActivity(intent);
			}
		});
		return listView;
	}

	protected void registerBroadcast() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NoticeBean readBean = (NoticeBean) intent.getSerializableExtra(BROADCAST_KEY_NOTICE_BEAN);
				for (NoticeBean bean : allList) {
					// Every entry with a matching id is set to "1", which is not the unread value
					// "0". showNotices then moves it from the unread page to the read page.
					if (bean.notice_id.equals(readBean.notice_id)) {
						bean.isRead = "1";
					}
				}
				showNotices();
			}
		};
		// Registered on the activity, so it is paired with the unregister call in onDestroyView.
		getActivity().registerReceiver(mReceiver, new IntentFilter(BROADCAST_READ_NOTICE_ACTION));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	protected void initMembers() {
		sessionPreference = new SessionPreference(getActivity());
	}

	@Override
	protected void prepareForBackgroundTask() {
	}

	@Override
	protected boolean isNeedBackgroundTask() {
		return true;
	}

	@Override
	protected BaseResponse excuteTaskInBackground() {
		String key = sessionPreference.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
		// curPage is read here at request time, so onRefresh and onLoadMore set it before calling
		// refreshData.
		return new NoticeRequest().getNoticeInfo(key, pageSize, Integer.toString(curPage));
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
		NoticeResponse noticeResponse = (NoticeResponse) response;
		// 请求失败时保留列表, 下次加载更多仍请求同一页
		if (noticeResponse == null) {
			// For example, if load more moved curPage from 1 to 2 and the request failed, it drops
			// back to 1, and the next load more asks for page 2 again. A failed refresh stays at
			// 0.
			curPage = Math.max(curPage - 1, 0);
		} else {
			// Page 0 replaces the list and later pages append to it, so a refresh drops previously
			// loaded pages.
			if (curPage == 0) {
				allList.clear();
			}
			allList.addAll(noticeResponse.datas);
		}
		String time = DateUtil.formatDate2String(new Date(), "yyyy-MM-dd HH:mm:ss");
		for (XListView listView : new XListView[] { allListView, unreadListView, readListView }) {
			// The spinners stop on all three lists even on failure, while the refresh time and
			// load-more availability change only on success.
			listView.stopRefresh();
			listView.stopLoadMore();
			if (noticeResponse != null) {
				listView.setRefreshTime(time);
				// hasmore decides whether the footer stays visible for loading another page.
				listView.setPullLoadEnable(noticeResponse.hasmore);
			}
		}
		showNotices();
	}

	// 按阅读状态拆分列表, 更新数量与未读标记
	private void showNotices() {
		// Any value other than "0", including null, counts as read. So every notice lands in
		// exactly one of the two lists, and their counts add up to the total.
		unreadList.clear();
		readList.clear();
		for (NoticeBean bean : allList) {
			if ("0".equals(bean.isRead)) {
				unreadList.add(bean);
			} else {
				readList.add(bean);
			}
		}
		allAdapter.notifyDataSetChanged();
		unreadAdapter.notifyDataSetChanged();
		readAdapter.notifyDataSetChanged();
		allCount.setText(allList.size() + "");
		unreadCount.setText(unreadList.size() + "");
		readCount.setText(readList.size() + "");
		// The badge is visible only while at least one notice is unread.
		newBadge.setVisibility(unreadList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The tabs map to pager pages 0, 1 and 2, in the order the pages were added to views.
		switch (v.getId()) {
		case R.id.all_notice:
			viewPager.setCurrentItem(0);
			break;
		case R.id.unread_notices:
			viewPager.setCurrentItem(1);
			break;
		case R.id.read_notices:
			viewPager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onRefresh(XListView xListView) {
		curPage = 0;
		refreshData();
	}

	@Override
	public void onLoadMore(XListView xListView) {
		curPage++;
		refreshData();
	}

	/**
	 * Renders NoticeBean rows from a shared list; unread ("0") notices get a different mail icon.
	 */
	private class NoticeAdapter extends BaseAdapter {
		private List<NoticeBean> notices;

		NoticeAdapter(List<NoticeBean> notices) {
			this.notices = notices;
		}

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// No holder is kept, so the child views are looked up again on every bind.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.notice_list_item, null);
			}
			NoticeBean bean = notices.get(position);
			((TextView) convertView.findViewById(R.id.notice_title)).setText(bean.title);
			((TextView) convertView.findViewById(R.id.notice_content)).setText(bean.contentSummary);
			((TextView) convertView.findViewById(R.id.notice_date)).setText(bean.date);
			((ImageView) convertView.findViewById(R.id.mail_img))
					.setImageResource("0".equals(bean.isRead) ? R.drawable.mail : R.drawable.mail_detail);
			return convertView;
		}
	}
}
