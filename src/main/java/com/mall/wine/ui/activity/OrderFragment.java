/*
 * Shows the user's orders in four swipeable tabs (pages 0 to 3 for ORDER_TYPE_NEW, HANDLE, FINISH
 * and CANCEL), each with its own list, adapter, page counter and grouping mode. Lifecycle calls,
 * tab taps, pull gestures, grouping buttons and two broadcasts all set a tab's counter and
 * grouping and then call queryOrderList. That method captures those values and fetches one page on
 * a new thread. processOrderResponse hands a good reply to the handler, which replaces or extends
 * the tab's list and updates its count and badges, and routes anything else to queryFailed.
 * onActivityCreated must build the pieces in a fixed order, because later steps use views and
 * adapters made by earlier ones.
 */
package com.mall.wine.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.bean.OrderBean;
import com.mall.wine.bitmapUtil.ImageFetcher;
import com.mall.wine.bitmapUtil.Utils;
import com.mall.wine.common.Commons;
import com.mall.wine.http.request.OrderRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.OrderResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.adapter.MyViewPagerAdapter;
import com.mall.wine.ui.adapter.OrderAdapter;
import com.mall.wine.ui.base.BaseFragment;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.component.XListView.XListView;
import com.mall.wine.ui.util.DateUtil;
import com.mall.wine.ui.util.NetWorkUtil;
import com.mall.wine.ui.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the twelve grouping buttons (three per tab, wired in
 * setPageButtons) and as the pull listener for all four XListViews, so its callbacks tell the
 * sources apart by view id or by identity.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Grouping modes are stored as button tags and in the curGroupTypeOf* fields. They choose the
	 * service URL for a request, the grouping handed to the adapter and the activity opened when a
	 * row is tapped.
	 */
	public static final int GROUP_TYPE_ALL = 11;
	public static final int GROUP_TYPE_PRODUCT = 12;
	public static final int GROUP_TYPE_ADDRESS = 13;
	/**
	 * Tab identifiers, also used as Message.what for replies. Each value is one more than the
	 * tab's ViewPager page index.
	 */
	private static final int ORDER_TYPE_NEW = 1;
	private static final int ORDER_TYPE_HANDLE = 2;
	private static final int ORDER_TYPE_FINISH = 3;
	private static final int ORDER_TYPE_CANCEL = 4;
	/**
	 * Both actions are handled by the receiver built in registerBroadcast, which reads a "type"
	 * extra of "send", "cancel" or "success".
	 */
	public static String BROADCAST_ORDER_HAS_DELIVER = "com.wine.mall.BROADCAST_ORDER_HAS_DELIVER";
	public static String BROADCAST_ORDER_UPDATE = "com.wine.mall.BROADCAST_ORDER_UPDATE";

	private List<View> views; // 页面列表
	private ViewPager viewPager; // 滑动view

	private ImageView imageView;// 动画图片
	private TextView new_order, handle_order, finish_order, cancel_order;
	private XListView newOrderListView, handleOrderListView, finishOrderListView, cancelOrderListView;
	/**
	 * Quarter of the screen width in pixels, set in initImageView; it is both the indicator's
	 * width and its step per page.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the indicator was last moved to, so onPageSelected knows where the next animation
	 * starts.
	 */
	private int currIndex = 0;// 当前页卡编号
	private View newOrderview, handleOrderView, finishOrderView, cancelOrderView;
	private TextView newOrderCount, handleOrderCount, finishOrderCount, cancelOrderCount;

	private List<OrderBean> newOrderList = new ArrayList<OrderBean>();
	private List<OrderBean> handleOrderList = new ArrayList<OrderBean>();
	private List<OrderBean> finishOrderList = new ArrayList<OrderBean>();
	private List<OrderBean> cancelOrderList = new ArrayList<OrderBean>();

	private OrderAdapter newOrderAdapter;
	private OrderAdapter handleOrderAdapter;
	private OrderAdapter finishOrderAdapter;
	private OrderAdapter cancelOrderAdapter;
	
	private Button newOrderAllBtn, newOrderProBtn, newOrderAddressBtn;
	private Button handleOrderAllBtn, handleOrderProBtn, handleOrderAddressBtn;
	private Button finishOrderAllBtn, finishOrderProBtn, finishOrderAddressBtn;
	private Button cancelOrderAllBtn, cancelOrderProBtn, cancelOrderAddressBtn;
	
	/**
	 * Sent as the page size with every order request.
	 */
	private String pageSize = "10";
	/**
	 * Zero-based page counters. They are reset to 0 on refresh, grouping change, resume and some
	 * broadcasts, raised by load more, and stepped back by queryFailed. When the handler sees 0
	 * for a tab, it replaces that tab's list instead of appending to it.
	 */
	private int curPageOfNew = 0;
	private int curPageOfHandle = 0;
	private int curPageOfFinish = 0;
	private int curPageOfCancel = 0;
	/**
	 * Each tab starts in GROUP_TYPE_ALL, which matches setPageButtons selecting the All button
	 * first.
	 */
	private int curGroupTypeOfNew = GROUP_TYPE_ALL;
	private int curGroupTypeOfHandle = GROUP_TYPE_ALL;
	private int curGroupTypeOfFinish = GROUP_TYPE_ALL;
	private int curGroupTypeOfCancel = GROUP_TYPE_ALL;
	/**
	 * Badge views shown by the update broadcast and hidden when a reply for their tab arrives; the
	 * handle tab has no badge of its own.
	 */
	private View orderFlag = null;
	private View newOrderFlag = null;
	private View finishOrderFlag = null;
	private View cancelOrderFlag = null;

	private OrderRequest orderRequest;
	private OrderResponse orderResponse;	
	private SessionPreference sessionPreference;
	private ImageFetcher mImageFetcher;
	private BroadcastReceiver mReceiver;
	private MyViewPagerAdapter myViewPagerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.order_fragment_layout, container, false);
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The badges, tab labels, indicator and pager are all looked up through the activity's
		// view tree rather than this fragment's inflated view.
		orderFlag = getActivity().findViewById(R.id.order_flag);
		newOrderFlag = getActivity().findViewById(R.id.new_order_flag);
		finishOrderFlag = getActivity().findViewById(R.id.finish_order_flag);
		cancelOrderFlag = getActivity().findViewById(R.id.cancel_order_flag);
		// Receiver callbacks run on the main thread, as this method does, so none can reach
		// viewPager before initViewPager has set it later in this same call.
		registerBroadcast();
		// initData must come before initAdapter because each adapter receives mImageFetcher.
		// initAdapter must come before initViewPager, which hands the adapters their lists.
		// initViewPager must come before initPageButton, which finds the buttons inside the page
		// views it inflates.
		initData();
		initTitleBar();
		initAdapter();
		initImageView();
		initWidget();
		initViewPager();
		initPageButton();
	}
	
	protected void registerBroadcast() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A delivery broadcast switches to the matching tab and reloads it from page 0.
				// "send" goes to page 0 (NEW), "cancel" to page 3 (CANCEL) and "success" to page 2
				// (FINISH); any other type does nothing.
				if (intent.getAction().equals(BROADCAST_ORDER_HAS_DELIVER)) {
					String type = intent.getStringExtra("type");
					if ("send".equals(type)) {
						Log.d("OrderFragment", type);
						curPageOfNew = 0;
						viewPager.setCurrentItem(0);
						queryOrderList(ORDER_TYPE_NEW);
					}else if ("cancel".equals(type)) {
						Log.d("OrderFragment", type);
						curPageOfCancel = 0;
						viewPager.setCurrentItem(3);
						queryOrderList(ORDER_TYPE_CANCEL);
					}else if ("success".equals(type)) {
						Log.d("OrderFragment", type);
						curPageOfFinish = 0;
						viewPager.setCurrentItem(2);
						queryOrderList(ORDER_TYPE_FINISH);
					}
				}else if(intent.getAction().equals(BROADCAST_ORDER_UPDATE)){
					// Any update broadcast shows the overall badge, even with an unrecognised
					// type. Only the three known types also show a tab badge.
					orderFlag.setVisibility(View.VISIBLE);
					String type = intent.getStringExtra("type");
					if ("cancel".equals(type)) {
						cancelOrderFlag.setVisibility(View.VISIBLE);
					}else if ("success".equals(type)) {
						finishOrderFlag.setVisibility(View.VISIBLE);
					}else if ("send".equals(type)) {
						newOrderFlag.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ORDER_HAS_DELIVER);
		intentFilter.addAction(BROADCAST_ORDER_UPDATE);
		// Registered with the activity here and unregistered in onDestroyView, so the receiver
		// lives exactly as long as this fragment's view.
		getActivity().registerReceiver(mReceiver, intentFilter);
	}
	
	protected void unregisterBroadcast() {
		getActivity().unregisterReceiver(mReceiver);
	}

	private void initData() {
		sessionPreference = new SessionPreference(getActivity());		
		mImageFetcher = Utils.getImageFetcher(getActivity());
	}

	public void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.setTitle(getActivity().getResources().getString(
				R.string.order));
	}
	
	public void initAdapter(){
		newOrderAdapter = new OrderAdapter(getActivity(), mImageFetcher);
		handleOrderAdapter = new OrderAdapter(getActivity(), mImageFetcher);
		finishOrderAdapter = new OrderAdapter(getActivity(), mImageFetcher);
		cancelOrderAdapter = new OrderAdapter(getActivity(), mImageFetcher);		
	}
	
	public void initWidget() {
		new_order = (TextView) getActivity().findViewById(R.id.new_order);
		handle_order = (TextView) getActivity().findViewById(R.id.handle_order);
		finish_order = (TextView) getActivity()
				.findViewById(R.id.finish_order);
		cancel_order = (TextView) getActivity()
				.findViewById(R.id.cancel_order);
		// Each index is a ViewPager page index and matches the order in which initViewPager adds
		// the pages to views.
		new_order.setOnClickListener(new MyOnClickListener(0));
		handle_order.setOnClickListener(new MyOnClickListener(1));
		finish_order.setOnClickListener(new MyOnClickListener(2));
		cancel_order.setOnClickListener(new MyOnClickListener(3));
		
        //orderCount set from here。
	    newOrderCount = (TextView)getActivity().findViewById(R.id.new_order_count);
	    handleOrderCount = (TextView)getActivity().findViewById(R.id.handle_order_count);		
	    finishOrderCount = (TextView)getActivity().findViewById(R.id.finish_order_count);
	    cancelOrderCount = (TextView)getActivity().findViewById(R.id.cancel_order_count);
	}

	public void initImageView() {
		imageView = (ImageView) getActivity().findViewById(
				R.id.order_page_diver);
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Sizes the indicator to a quarter of the screen width and 8 pixels high, one slot per
		// tab.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenW / 4, 8);
		imageView.setLayoutParams(layoutParams);
		// For a 1080-pixel-wide screen, offset is 270, so page 2 places the indicator at x = 540.
		offset = screenW / 4;
	}

	private void initViewPager() {
		viewPager = (ViewPager) getActivity().findViewById(R.id.order_vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		newOrderview = inflater.inflate(R.layout.new_order_layout, null);
		handleOrderView = inflater.inflate(R.layout.handle_order_layout, null);
		finishOrderView = inflater.inflate(R.layout.finish_order_layout, null);
		cancelOrderView = inflater.inflate(R.layout.cancel_order_layout,null);
		
		newOrderListView = (XListView) newOrderview.findViewById(R.id.new_order_list);
		// Every list starts in ALL grouping. The handler passes the list again, with the tab's
		// current grouping, after each reply.
		newOrderAdapter.setOrderList(newOrderList, GROUP_TYPE_ALL);
		newOrderListView.setAdapter(newOrderAdapter);
		// Enables both refresh and load more on each list. All four lists report to this
		// fragment's onRefresh and onLoadMore.
		this.addPullLoad2XListView(newOrderListView);
		
		handleOrderListView = (XListView) handleOrderView.findViewById(R.id.handle_order_list);
		handleOrderAdapter.setOrderList(handleOrderList, GROUP_TYPE_ALL);
		handleOrderListView.setAdapter(handleOrderAdapter);
		this.addPullLoad2XListView(handleOrderListView);
		
		finishOrderListView = (XListView) finishOrderView.findViewById(R.id.finish_order_list);
		finishOrderAdapter.setOrderList(finishOrderList, GROUP_TYPE_ALL);
	    finishOrderListView.setAdapter(finishOrderAdapter);
	    this.addPullLoad2XListView(finishOrderListView);
	    
		cancelOrderListView = (XListView) cancelOrderView.findViewById(R.id.cancel_order_list);
		cancelOrderAdapter.setOrderList(cancelOrderList, GROUP_TYPE_ALL);
		cancelOrderListView.setAdapter(cancelOrderAdapter);
		this.addPullLoad2XListView(cancelOrderListView);
		
		// Each ItemClick works out which tab was tapped by comparing the parent with the four list
		// views, so one class serves all four lists.
		newOrderListView.setOnItemClickListener(new ItemClick());
		handleOrderListView.setOnItemClickListener(new ItemClick());
		finishOrderListView.setOnItemClickListener(new ItemClick());
		cancelOrderListView.setOnItemClickListener(new ItemClick());
		
		// Page order here fixes the indices used by MyOnClickListener, the broadcast receiver and
		// the indicator animation.
		views.add(newOrderview);
		views.add(handleOrderView);
		views.add(finishOrderView);
		views.add(cancelOrderView);
		
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	protected void addPullLoad2XListView(XListView listView) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);		
	}
	
    private void initPageButton(){
    	newOrderAllBtn = (Button)newOrderview.findViewById(R.id.new_list_show);
    	newOrderProBtn = (Button)newOrderview.findViewById(R.id.new_list_product);
    	newOrderAddressBtn = (Button)newOrderview.findViewById(R.id.new_list_address);
    	this.setPageButtons(newOrderAllBtn, newOrderProBtn, newOrderAddressBtn);
    	
    	handleOrderAllBtn = (Button)handleOrderView.findViewById(R.id.handle_list_show);
    	handleOrderProBtn = (Button)handleOrderView.findViewById(R.id.handle_list_product);
    	handleOrderAddressBtn = (Button)handleOrderView.findViewById(R.id.handle_list_address);
    	this.setPageButtons(handleOrderAllBtn, handleOrderProBtn, handleOrderAddressBtn);
    	
    	finishOrderAllBtn = (Button)finishOrderView.findViewById(R.id.finish_list_show);
    	finishOrderProBtn = (Button)finishOrderView.findViewById(R.id.finish_list_product);
    	finishOrderAddressBtn = (Button)finishOrderView.findViewById(R.id.finish_list_address);
    	this.setPageButtons(finishOrderAllBtn, finishOrderProBtn, finishOrderAddressBtn);
    	
    	cancelOrderAllBtn = (Button)cancelOrderView.findViewById(R.id.cancel_list_show);
    	cancelOrderProBtn = (Button)cancelOrderView.findViewById(R.id.cancel_list_product);
    	cancelOrderAddressBtn = (Button)cancelOrderView.findViewById(R.id.cancel_list_address);
    	this.setPageButtons(cancelOrderAllBtn, cancelOrderProBtn, cancelOrderAddressBtn);
    }
    
    protected void setPageButtons(Button allBtn, Button proBtn, Button addrBtn) {
    	// The tags set here are the Integer values that the onClickGroupTypeViewIn* methods unbox
    	// and compare with curGroupTypeOf*.
    	allBtn.setSelected(true);
    	allBtn.setTag(GROUP_TYPE_ALL);
    	proBtn.setTag(GROUP_TYPE_PRODUCT);
    	addrBtn.setTag(GROUP_TYPE_ADDRESS);
		allBtn.setOnClickListener(this);
		proBtn.setOnClickListener(this);
		addrBtn.setOnClickListener(this);    	
    }
    
	@Override
	public void onClick(View view) {
		// The new, handle and finish buttons are matched by id. Every other view, which in the
		// wiring shown means the three cancel buttons, falls to the cancel handler.
		switch (view.getId()) {
		case R.id.new_list_show:
		case R.id.new_list_product:
		case R.id.new_list_address:
			onClickGroupTypeViewInNewOrder(view);
			break;
		case R.id.handle_list_show:
		case R.id.handle_list_product:
		case R.id.handle_list_address:
			onClickGroupTypeViewInHandleOrder(view);
			break;
		case R.id.finish_list_show:
		case R.id.finish_list_product:
		case R.id.finish_list_address:
			onClickGroupTypeViewInFinishOrder(view);
			break;
		default:
			onClickGroupTypeViewInCancelOrder(view);
			break;
		}
	}

	protected void onClickGroupTypeViewInNewOrder(View view) {
		// Relies on the Integer tag set in setPageButtons; a view without such a tag would fail on
		// this unboxing.
		int tag = (Integer)view.getTag();
		// Tapping the grouping that is already active does nothing, so no request is sent and the
		// list keeps its rows.
		if (tag != curGroupTypeOfNew) {
			switch (tag) {
			case GROUP_TYPE_ALL:
				Log.e("TAG", "点击newOrderALLbtn");
				newOrderAllBtn.setSelected(true);
				newOrderProBtn.setSelected(false);
				newOrderAddressBtn.setSelected(false);
				curPageOfNew = 0;
				// The grouping is stored before queryOrderList because serviceForOrderType reads
				// it when the call is made. Setting it afterwards would fetch from the previous
				// grouping's URL.
				curGroupTypeOfNew = GROUP_TYPE_ALL;
				queryOrderList(ORDER_TYPE_NEW);
				break;
			case GROUP_TYPE_PRODUCT:
				Log.e("TAG", "点击newOrderProbtn");
				newOrderAllBtn.setSelected(false);
				newOrderProBtn.setSelected(true);
				newOrderAddressBtn.setSelected(false);
				curPageOfNew = 0;
				curGroupTypeOfNew = GROUP_TYPE_PRODUCT;
				queryOrderList(ORDER_TYPE_NEW);
				break;
			case GROUP_TYPE_ADDRESS:
				Log.e("TAG", "点击newOrderAddressBtn");
				newOrderAllBtn.setSelected(false);
				newOrderProBtn.setSelected(false);
				newOrderAddressBtn.setSelected(true);
				curPageOfNew = 0;
				curGroupTypeOfNew = GROUP_TYPE_ADDRESS;
				queryOrderList(ORDER_TYPE_NEW);
				break;
			}
		}
	}	

	protected void onClickGroupTypeViewInHandleOrder(View view) {
		// Same steps as the new-order tab, applied to the handle tab's buttons, counter and
		// grouping.
		int tag = (Integer)view.getTag();
		if (tag != curGroupTypeOfHandle) {
			switch (tag) {
			case GROUP_TYPE_ALL:
				Log.e("TAG", "点击handleOrderALLbtn");
				handleOrderAllBtn.setSelected(true);
				handleOrderProBtn.setSelected(false);
				handleOrderAddressBtn.setSelected(false);
				curPageOfHandle = 0;
				curGroupTypeOfHandle = GROUP_TYPE_ALL;
				queryOrderList(ORDER_TYPE_HANDLE);
				break;
			case GROUP_TYPE_PRODUCT:
				Log.e("TAG", "点击handleOrderProbtn");
				handleOrderAllBtn.setSelected(false);
				handleOrderProBtn.setSelected(true);
				handleOrderAddressBtn.setSelected(false);
				curPageOfHandle = 0;
				curGroupTypeOfHandle = GROUP_TYPE_PRODUCT;
				queryOrderList(ORDER_TYPE_HANDLE);
				break;
			case GROUP_TYPE_ADDRESS:
				Log.e("TAG", "点击OrderAddressBtn");
				handleOrderAllBtn.setSelected(false);
				handleOrderProBtn.setSelected(false);
				handleOrderAddressBtn.setSelected(true);
				curPageOfHandle = 0;
				curGroupTypeOfHandle = GROUP_TYPE_ADDRESS;
				queryOrderList(ORDER_TYPE_HANDLE);
				break;
			}
		}
	}
	
	protected void onClickGroupTypeViewInFinishOrder(View view) {
		// Same steps as the new-order tab, applied to the finish tab's buttons, counter and
		// grouping.
		int tag = (Integer)view.getTag();
		if (tag != curGroupTypeOfFinish) {
			switch (tag) {
			case GROUP_TYPE_ALL:
				Log.e("TAG", "点击handleOrderALLbtn");
				finishOrderAllBtn.setSelected(true);
				finishOrderProBtn.setSelected(false);
				finishOrderAddressBtn.setSelected(false);
				curPageOfFinish = 0;
				curGroupTypeOfFinish = GROUP_TYPE_ALL;
				queryOrderList(ORDER_TYPE_FINISH);
				break;
			case GROUP_TYPE_PRODUCT:
				Log.e("TAG", "点击handleOrderProbtn");
				finishOrderAllBtn.setSelected(false);
				finishOrderProBtn.setSelected(true);
				finishOrderAddressBtn.setSelected(false);
				curPageOfFinish = 0;
				curGroupTypeOfFinish = GROUP_TYPE_PRODUCT;
				queryOrderList(ORDER_TYPE_FINISH);
				break;
			case GROUP_TYPE_ADDRESS:
				Log.e("TAG", "点击OrderAddressBtn");
				finishOrderAllBtn.setSelected(false);
				finishOrderProBtn.setSelected(false);
				finishOrderAddressBtn.setSelected(true);
				curPageOfFinish = 0;
				curGroupTypeOfFinish = GROUP_TYPE_ADDRESS;
				queryOrderList(ORDER_TYPE_FINISH);
				break;
			}
		}
	}

	protected void onClickGroupTypeViewInCancelOrder(View view) {
		// Same steps as the new-order tab, applied to the cancel tab's buttons, counter and
		// grouping; onClick sends every unmatched view here.
		int tag = (Integer)view.getTag();
		if (tag != curGroupTypeOfCancel) {
			switch (tag) {
			case GROUP_TYPE_ALL:
				Log.e("TAG", "点击handleOrderALLbtn");
				cancelOrderAllBtn.setSelected(true);
				cancelOrderProBtn.setSelected(false);
				cancelOrderAddressBtn.setSelected(false);
				curPageOfCancel = 0;
				curGroupTypeOfCancel = GROUP_TYPE_ALL;
				queryOrderList(ORDER_TYPE_CANCEL);
				break;
			case GROUP_TYPE_PRODUCT:
				Log.e("TAG", "点击handleOrderProbtn");
				cancelOrderAllBtn.setSelected(false);
				cancelOrderProBtn.setSelected(true);
				cancelOrderAddressBtn.setSelected(false);
				curPageOfCancel = 0;
				curGroupTypeOfCancel = GROUP_TYPE_PRODUCT;
				queryOrderList(ORDER_TYPE_CANCEL);
				break;
			case GROUP_TYPE_ADDRESS:
				Log.e("TAG", "点击OrderAddressBtn");
				cancelOrderAllBtn.setSelected(false);
				cancelOrderProBtn.setSelected(false);
				cancelOrderAddressBtn.setSelected(true);
				curPageOfCancel = 0;
				curGroupTypeOfCancel = GROUP_TYPE_ADDRESS;
				queryOrderList(ORDER_TYPE_CANCEL);
				break;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the image cache that initData obtained.
		mImageFetcher.closeCache();
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		refreshData();
		// Flushes the image cache whenever the fragment resumes, before the four reloads start.
		mImageFetcher.flushCache();
		// Each tab reloads from page 0, so its list is replaced rather than a loaded page appended
		// again.
		curPageOfNew = 0;
		curPageOfHandle = 0;
		curPageOfFinish = 0;
		curPageOfCancel = 0;
		// Starts four independent threads, one per tab, so the tabs can finish loading in any
		// order.
		queryOrderList(ORDER_TYPE_NEW);
		queryOrderList(ORDER_TYPE_HANDLE);
		queryOrderList(ORDER_TYPE_FINISH);
		queryOrderList(ORDER_TYPE_CANCEL);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes registerBroadcast. It must stay paired with that call, because registerBroadcast
		// runs again each time onActivityCreated builds a new view.
		unregisterBroadcast();
	}

	/**
	 * Opens a screen for the tapped order. The screen depends on the tab's current grouping: ALL
	 * opens OrderDetailActivity, PRODUCT opens AddressListActivity and ADDRESS opens
	 * GoodsListActivity. The bean is passed as a Serializable under each activity's ORDER_BEAN_ID.
	 */
	public final class ItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			OrderBean bean = null;
			int groupType = GROUP_TYPE_ALL;
			if (parent == newOrderListView) {
				// The position is reduced by one before the lookup, so a tap at list position 3
				// reads adapter item 2.
				bean = (OrderBean)newOrderAdapter.getItem(position - 1 );
				groupType = curGroupTypeOfNew;
			}else if (parent == handleOrderListView) {
				bean = (OrderBean)handleOrderAdapter.getItem(position - 1);
				groupType = curGroupTypeOfHandle;
			}else if (parent == finishOrderListView) {
				bean = (OrderBean)finishOrderAdapter.getItem(position - 1);
				groupType = curGroupTypeOfFinish;
			}else if (parent == cancelOrderListView) {
				bean = (OrderBean)cancelOrderAdapter.getItem(position - 1);
				groupType = curGroupTypeOfCancel;
			}
			// A parent that is none of the four lists leaves bean null, and the tap is ignored.
			if (bean != null) {
               if (groupType == GROUP_TYPE_ALL) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(OrderDetailActivity.ORDER_BEAN_ID, bean);
				intent.putExtras(bundle);
				startActivity(intent);
			   }else if (groupType == GROUP_TYPE_PRODUCT) {
				Intent intent = new Intent(getActivity(), AddressListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(AddressListActivity.ORDER_BEAN_ID, bean);
				intent.putExtras(bundle);
				startActivity(intent);
			   }else if (groupType == GROUP_TYPE_ADDRESS) {
				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(GoodsListActivity.ORDER_BEAN_ID, bean);
				intent.putExtras(bundle);
				startActivity(intent);
			   }
			}
		}
	}

	/**
	 * Switches the pager to its tab. For the new, finish and cancel tabs, it also reloads page 0
	 * when that tab's badge is showing.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			// Index 1, the handle tab, has no case, so tapping it only switches the page.
			switch (index) {
			case 0:
				if (newOrderFlag.getVisibility() == View.VISIBLE) {
					curPageOfNew = 0;
					queryOrderList(ORDER_TYPE_NEW);
				}
				break;
			case 2:
				if (finishOrderFlag.getVisibility() == View.VISIBLE) {
					curPageOfFinish = 0;
					queryOrderList(ORDER_TYPE_FINISH);
				}
				break;
			case 3:
				if (cancelOrderFlag.getVisibility() == View.VISIBLE) {
					curPageOfCancel = 0;
					queryOrderList(ORDER_TYPE_CANCEL);
				}
				break;
			}
		}
	}

	/**
	 * 页面变化的监听器，移动页卡下方的指示图片
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides the indicator from the old slot to the new one. With offset 270, going from
			// page 1 to page 3 moves it from x = 270 to x = 810. setFillAfter keeps it at the end
			// position.
			Animation animation = new TranslateAnimation(offset * currIndex,
					offset * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

	}
	
	@Override
	protected void prepareForBackgroundTask() {

	}

	/**
	 * Returns false; order loading in this class goes through queryOrderList's own threads, and
	 * these background-task hooks hold no code.
	 */
	@Override
	protected boolean isNeedBackgroundTask() {
		return false;
	}

	@Override
	protected BaseResponse excuteTaskInBackground() {
		return null;
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {

	}

	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {

	}

	@Override
	protected void initMembers() {

	}

	@Override
	public void onRefresh(XListView xListView) {
		// The lists are told apart by identity. Any list that is not one of the first three is
		// treated as the cancel list.
		if(xListView == newOrderListView){
			curPageOfNew = 0;
			queryOrderList(ORDER_TYPE_NEW);
		}else if (xListView == handleOrderListView) {
			curPageOfHandle = 0;
			queryOrderList(ORDER_TYPE_HANDLE);
		}else if (xListView == finishOrderListView) {
			curPageOfFinish = 0;
			queryOrderList(ORDER_TYPE_FINISH);
		}else {
			curPageOfCancel = 0;
			queryOrderList(ORDER_TYPE_CANCEL);
		}
	}

	@Override
	public void onLoadMore(XListView xListView) {
		if(xListView == newOrderListView){
			// The counter is raised before the request, so the request asks for the next page.
			curPageOfNew++;
			queryOrderList(ORDER_TYPE_NEW);
		}else if (xListView == handleOrderListView) {
			curPageOfHandle++;
			queryOrderList(ORDER_TYPE_HANDLE);
		}else if (xListView == finishOrderListView) {
			curPageOfFinish++;
			queryOrderList(ORDER_TYPE_FINISH);
		}else {
			curPageOfCancel++;
			queryOrderList(ORDER_TYPE_CANCEL);
		}
	}
	
	/**
	 * Runs each successful reply on the handler's thread. A page-0 reply replaces the tab's rows;
	 * a later page is appended to them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OrderResponse orderResponse = (OrderResponse) msg.obj;
			// what is the tab's ORDER_TYPE_*, set by obtainMessage in processOrderResponse. Any
			// value other than the first three is handled as the cancel tab.
			if (msg.what == ORDER_TYPE_NEW) {
				orderFlag.setVisibility(View.GONE);
				newOrderFlag.setVisibility(View.GONE);
				// Example: a refresh at page 0 brings 10 rows and replaces the list. A load more
				// at page 1 then brings 4 rows, giving 14 in total.
				if(curPageOfNew == 0){
					newOrderList.clear();
				}
				newOrderList.addAll(orderResponse.datas.order_list);
		        newOrderAdapter.setOrderList(newOrderList, curGroupTypeOfNew);
		        newOrderAdapter.notifyDataSetChanged();
		        newOrderListView.stopRefresh();
		        newOrderListView.setRefreshTime(DateUtil.formatDate2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
		        newOrderListView.stopLoadMore();
		        // Load more stays available only while the reply's hasmore is true.
		        newOrderListView.setPullLoadEnable(orderResponse.hasmore);
		        // The count label is updated only in ALL grouping, so a product or address reply
		        // leaves the last ALL count in place.
		        if (curGroupTypeOfNew == GROUP_TYPE_ALL) {
					newOrderCount.setText(newOrderList.size() + "");
				}
			}else if(msg.what == ORDER_TYPE_HANDLE){
				// The handle tab has no badge of its own, so only the overall badge is hidden
				// here.
				orderFlag.setVisibility(View.GONE);
				if(curPageOfHandle == 0){
					handleOrderList.clear();
				}
				handleOrderList.addAll(orderResponse.datas.order_list);
		        handleOrderAdapter.setOrderList(handleOrderList, curGroupTypeOfHandle);
		        handleOrderAdapter.notifyDataSetChanged();
		        handleOrderListView.stopRefresh();
		        handleOrderListView.setRefreshTime(DateUtil.formatDate2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
		        handleOrderListView.stopLoadMore();
		        handleOrderListView.setPullLoadEnable(orderResponse.hasmore);
		        if (curGroupTypeOfHandle == GROUP_TYPE_ALL) {
		            handleOrderCount.setText(handleOrderList.size() + "");
				}
			}else if(msg.what == ORDER_TYPE_FINISH){
				orderFlag.setVisibility(View.GONE);
				finishOrderFlag.setVisibility(View.GONE);
				if(curPageOfFinish == 0){
					finishOrderList.clear();
				}
				finishOrderList.addAll(orderResponse.datas.order_list);
	            finishOrderAdapter.setOrderList(finishOrderList, curGroupTypeOfFinish);
	            finishOrderAdapter.notifyDataSetChanged();
	            finishOrderListView.stopRefresh();
	            finishOrderListView.setRefreshTime(DateUtil.formatDate2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
	            finishOrderListView.stopLoadMore();
	            finishOrderListView.setPullLoadEnable(orderResponse.hasmore);
	            if (curGroupTypeOfFinish == GROUP_TYPE_ALL) {
					finishOrderCount.setText(finishOrderList.size() + "");
				}
			}else {
				// Same steps as the new-order branch, for the cancel tab.
				orderFlag.setVisibility(View.GONE);
				cancelOrderFlag.setVisibility(View.GONE);
				if(curPageOfCancel == 0){
					cancelOrderList.clear();
				}
				cancelOrderList.addAll(orderResponse.datas.order_list);
		        cancelOrderAdapter.setOrderList(cancelOrderList, curGroupTypeOfCancel);
		        cancelOrderAdapter.notifyDataSetChanged();
		        cancelOrderListView.stopRefresh();
		        cancelOrderListView.setRefreshTime(DateUtil.formatDate2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
		        cancelOrderListView.stopLoadMore();
		        cancelOrderListView.setPullLoadEnable(orderResponse.hasmore);
		        if (curGroupTypeOfCancel == GROUP_TYPE_ALL) {
		        	cancelOrderCount.setText(cancelOrderList.size() + "");
				}
			}
		}
	};	
	
	/**
	 * Each call starts its own thread. The page number, grouping and login key are read when the
	 * call is made, so a later change to curPageOf* or curGroupTypeOf* does not shape this
	 * request. Several calls for the same tab can be in flight at once, and their replies reach
	 * the handler in whatever order they arrive.
	 */
	protected void queryOrderList(final int orderType) {
		// The login key, order state, service URL and page are all read on the calling thread
		// before the worker starts.
		final String key = sessionPreference.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
		final String orderState = orderStateForOrderType(orderType);
		final String serviceName = serviceForOrderType(orderType);
		final String curpage = curPageForOrderType(orderType);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When there is no network, nothing is requested; the list keeps its current rows,
				// as for a failed request.
				if (NetWorkUtil.isNetworkConnected(getActivity())) {
					Log.d("Wine", "new Thread get order interface:"+serviceName+"  orderState:"+orderState);
					OrderRequest orderRequest = new OrderRequest();
					// The request blocks this worker thread, not the thread that called
					// queryOrderList.
					OrderResponse orderResponse = orderRequest.getOrderInfo(serviceName, key, orderState, pageSize, curpage);
					// Both branches end in processOrderResponse, so the tab's refresh and
					// load-more indicators get stopped whether or not a request was made.
					processOrderResponse(orderResponse, orderType);
				} else {
					ToastUtil.showToast("当前没有可用的网络，请检查网络设置！");
					processOrderResponse(null, orderType);
				}
				
			}
			
		}).start();
	}
    
	/**
	 * Replies that are null or have null datas are not sent to the handler; for those the tab's
	 * list keeps its rows and queryFailed stops its spinners.
	 */
	protected void processOrderResponse(OrderResponse orderResponse, final int orderType) {
    	if (orderResponse != null && orderResponse.datas != null) {
    		// obtainMessage(orderType) stores the tab in msg.what, which is the value the handler
    		// switches on.
    		Message msg = handler.obtainMessage(orderType);
    		msg.obj = orderResponse;
    		handler.sendMessage(msg);
		} else {
			// Posted to the same handler, so queryFailed touches the list views on the handler's
			// thread rather than the worker thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					queryFailed(orderType);
				}
			});
		}
	}

	/**
	 * Stops the tab's refresh and load-more spinners. Only a load more leaves its counter above 0,
	 * so the counter steps back and the next load more asks for the same page again.
	 */
	private void queryFailed(int orderType) {
		XListView listView;
		if (orderType == ORDER_TYPE_NEW) {
			listView = newOrderListView;
			// Example: a load more raises curPageOfNew from 2 to 3; if that request fails, this
			// sets it back to 2. After a failed refresh the counter is already 0 and stays 0.
			curPageOfNew = Math.max(curPageOfNew - 1, 0);
		} else if (orderType == ORDER_TYPE_HANDLE) {
			listView = handleOrderListView;
			curPageOfHandle = Math.max(curPageOfHandle - 1, 0);
		} else if (orderType == ORDER_TYPE_FINISH) {
			listView = finishOrderListView;
			curPageOfFinish = Math.max(curPageOfFinish - 1, 0);
		} else {
			listView = cancelOrderListView;
			curPageOfCancel = Math.max(curPageOfCancel - 1, 0);
		}
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	protected String orderStateForOrderType(int orderType){
		// The new, handle and finish tabs get "20", "30" and "40". The cancel tab, and any other
		// value, keeps the default "0".
		String orderState = "0";
		if (orderType == ORDER_TYPE_NEW) {
    		orderState = "20";
    	}else if (orderType == ORDER_TYPE_HANDLE) {
    		orderState = "30";
    	}else if (orderType == ORDER_TYPE_FINISH) {
    		orderState = "40";
    	}
		return orderState;
	}
	
	protected String serviceForOrderType(int orderType) {
		// The URL follows the tab's current grouping, so a grouping change must be stored before
		// queryOrderList is called.
		return  orderType == ORDER_TYPE_NEW ? serviceForGroupType(curGroupTypeOfNew) :
				orderType == ORDER_TYPE_HANDLE ? serviceForGroupType(curGroupTypeOfHandle) :
				orderType == ORDER_TYPE_FINISH ? serviceForGroupType(curGroupTypeOfFinish) :
				serviceForGroupType(curGroupTypeOfCancel);
	}
	
	protected String serviceForGroupType(int groupType) {
		// ALL maps to ORDER_URL and PRODUCT to ORDER_GOODS_URL. Any other value, including
		// ADDRESS, maps to ORDER_ADDR_URL.
		return  groupType == GROUP_TYPE_ALL ? Commons.ORDER_URL :
			    groupType == GROUP_TYPE_PRODUCT ? Commons.ORDER_GOODS_URL :
				Commons.ORDER_ADDR_URL;
	}
	protected String curPageForOrderType(int orderType){
    	// Returns the tab's counter as a decimal string. A counter of 0 gives "0", which the
    	// request sends alongside pageSize.
    	return  orderType == ORDER_TYPE_NEW ? Integer.toString(curPageOfNew) :
    			orderType == ORDER_TYPE_HANDLE ? Integer.toString(curPageOfHandle) :
			    orderType == ORDER_TYPE_FINISH ? Integer.toString(curPageOfFinish) : 
			    Integer.toString(curPageOfCancel);
    }
}
