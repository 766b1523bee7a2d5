/*
 * Shows one order passed in the launching Intent and lets the user mark it as delivered.
 * prepareForUIWidget loads the login key and the order, then fills the views. Tapping the deliver
 * button calls refreshData through confirmDeliver. excuteTaskInBackground sends status "30" for
 * the order and keeps the reply in updateOrderResponse, which finishInUIThread then reads to
 * toast, broadcast and close.
 */
package com.mall.wine.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.bean.OrderBean;
import com.mall.wine.bitmapUtil.ImageFetcher;
import com.mall.wine.bitmapUtil.Utils;
import com.mall.wine.http.request.UpdateOrderRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.UpdateOrderResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.CommonUtil;
import com.mall.wine.ui.util.DateUtil;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBar titleBar;

	/**
	 * Intent extra key under which the launching screen must put a Serializable OrderBean; getData
	 * reads it back with the same key.
	 */
	public static final String ORDER_BEAN_ID = "order_bean_id";

	private OrderBean orderBean; // 一个订单

	private UpdateOrderRequest updateOrderRequest; // 发货 -- 更新订单
	private UpdateOrderResponse updateOrderResponse;

	/**
	 * Login key from SessionPreference, sent as the first argument of every status update.
	 */
	private String key;

	private ImageFetcher mImageFetcher;

	// 成员UI
	private ImageView productImageView;
	private TextView productNameTextView;
	private TextView remarkTextView;// 备注
	private TextView productUnitPriceTextView;
	private TextView totalPriceTextView;
	private TextView productNumberTextView;
	private TextView orderDateTextView;
	private TextView addrTextView;
	
	private TextView memberName;
	private TextView cancelReasonTextView;
	private RelativeLayout cancelReasonLayout;
	
	private TextView mobile;

	private Button deliverBtn;// 确认发货按钮
	private SessionPreference sp;

	@Override
	protected boolean isShowErrorDialog() {
		return true;
	}

	@Override
	protected boolean isShowWaitDialog() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		return false;
	}

	/**
	 * Sends the order's order_id and goods_id with the fixed status "30". The reply is stored in
	 * updateOrderResponse because finishInUIThread reads that field, not its argument.
	 */
	@Override
	protected BaseResponse excuteTaskInBackground() {
		updateOrderResponse = updateOrderRequest.updateOrderStatus(key,
				orderBean.order_id, orderBean.goods_id, "30");
		return updateOrderResponse;
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
		// Reads the field set in the background step, not the response argument. Only datas equal
		// to "1" counts as success; it notifies OrderFragment by broadcast and closes this screen.
		// A failed request leaves the field null.
		if (updateOrderResponse != null && "1".equals(updateOrderResponse.datas)) {
			CommonUtil.showToast(R.string.order_detail_deliver_success, this);
			Intent intent = new Intent(OrderFragment.BROADCAST_ORDER_HAS_DELIVER);
			sendBroadcast(intent);
			finish();
			
		} else {
			CommonUtil.showToast(R.string.order_detail_deliver_failure, this);
		}
	}

	/**
	 * Order matters: the layout must be set before any findViewById, and getData and initMembers
	 * must run before initWidget, which reads orderBean and uses mImageFetcher.
	 */
	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
		setContentView(R.layout.order_detail_layout);
		initTitleBar();
		initMembers();
		getData();
		initWidget();
	}

	public void initTitleBar() {
		titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.order_detail));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	private void initMembers() {
		mImageFetcher = Utils.getImageFetcher(this);
	}

	private void getData() {
		sp = new SessionPreference(this);
		key = sp.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
		updateOrderRequest = new UpdateOrderRequest();
		// Cleared so a reply from an earlier update cannot be mistaken for this one's.
		updateOrderResponse = null;

		// 获取订单对象
		Intent intent = this.getIntent();
		// Stays null when the extra is missing; initWidget then leaves every view unfilled, and
		// confirmDeliver does nothing.
		orderBean = (OrderBean) intent.getSerializableExtra(ORDER_BEAN_ID);
	}

	private void initWidget() {
		// 成员
		productImageView = (ImageView) this
				.findViewById(R.id.order_detail_image);
		productNameTextView = (TextView) this
				.findViewById(R.id.order_detail_product_name);
		productUnitPriceTextView = (TextView) this
				.findViewById(R.id.order_detail_product_unit_price_tv);
		totalPriceTextView = (TextView) this
				.findViewById(R.id.order_detail_total_price_tv);
		productNumberTextView = (TextView) this
				.findViewById(R.id.order_detail_product_number_tv);
		orderDateTextView = (TextView) findViewById(R.id.order_detail_date_tv);
		addrTextView = (TextView) findViewById(R.id.order_detail_addr_tv);

		memberName = (TextView) findViewById(R.id.member_name);
		cancelReasonTextView = (TextView) findViewById(R.id.order_detail_cancel_reason);
		cancelReasonLayout = (RelativeLayout) findViewById(R.id.cancel_reason_layout);
		mobile = (TextView) findViewById(R.id.mobile);
		remarkTextView = (TextView) findViewById(R.id.order_detail_remark_tv);
		
		// 按钮
		deliverBtn = (Button) findViewById(R.id.btn_deviler);
		// The listener is set even when orderBean is null; confirmDeliver checks for that case.
		deliverBtn.setOnClickListener(this);

		if (orderBean != null) {
			// An empty or null image URL shows the default picture directly instead of asking the
			// fetcher.
			if (!TextUtils.isEmpty(orderBean.goods_image_url)) {
				mImageFetcher.loadImage(orderBean.goods_image_url,
						productImageView, R.drawable.default_wine_detail);
			} else {
				productImageView.setImageResource(R.drawable.default_wine_detail);
			}

			productNameTextView.setText(orderBean.goods_name);

			float price = Float.valueOf(orderBean.goods_price);
			// The price string is shown as received. The total line below shows order_amount from
			// the order, not the computed product.
			productUnitPriceTextView.setText("" + orderBean.goods_price);
			float totalPrice = price
					* Integer.valueOf(orderBean.goods_num).intValue();
			totalPriceTextView.setText("总价:￥" + orderBean.order_amount + "元");
			productNumberTextView.setText(orderBean.goods_num + "件");
			// Reformats the order date from the "yyyy-MM-dd HH:mm:ss" pattern to the Chinese
			// year-month-day pattern, dropping the time.
			String dateText = DateUtil.getNewFormatDateString(
					orderBean.order_date, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
			orderDateTextView.setText(dateText);
			addrTextView.setText(orderBean.address);
			memberName.setText(orderBean.member_name);
			
			remarkTextView.setText("备注："+orderBean.order_message);
			
			mobile.setText(orderBean.mobile);
			// The listener reads orderBean.mobile when the view is tapped. ACTION_CALL places the
			// call directly rather than only opening the dialer.
			mobile.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderBean.mobile));
					startActivity(intent);
				}
			});

			// Only state "20" offers delivery. INVISIBLE hides the button but keeps its space in
			// the layout, unlike GONE below.
			if ("20".equals(orderBean.order_state)) {
				deliverBtn.setVisibility(View.VISIBLE);
			} else {
				deliverBtn.setVisibility(View.INVISIBLE);
			}
			
			// Only state "0" shows the cancel-reason row. Other states remove it from the layout.
			if ("0".equals(orderBean.order_state)) {
				cancelReasonLayout.setVisibility(View.VISIBLE);

				String cancelreason = "";
				// A missing (null) reason or detail is left out. For example, "A" and "B" give
				// "取消原因：A---B".
				if (orderBean.cancel_reason != null) {
					cancelreason +=orderBean.cancel_reason;
				}
				if (!TextUtils.isEmpty(orderBean.reason_detail))
				{
					cancelreason += "---" + orderBean.reason_detail;
				}
				cancelReasonTextView.setText("取消原因：" + cancelreason);

			} else {
				cancelReasonLayout.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Only the deliver button is routed here; the phone view has its own listener.
		switch (v.getId()) {
	
		// 确认发货
		case R.id.btn_deviler:
			confirmDeliver();
			break;
		}
	}

	/**
	 * Skips the update when no order was passed, so excuteTaskInBackground never reads a null
	 * orderBean through this path.
	 */
	protected void confirmDeliver() {
		if (orderBean != null) {
			refreshData();
		}
	}

}
