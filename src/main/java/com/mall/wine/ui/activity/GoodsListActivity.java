/*
 * Shows the delivery side of one order passed in by intent: a list header with a picture, the
 * address and the mobile number, and below it a list filled from a server query.
 * prepareForUIWidget sets the layout, title and members, then reads the login key and the
 * OrderBean, builds the header views and fills them. The background step sends the key with the
 * order's state, member id and address id. On a code of 200, it appends the returned order_list
 * rows to the list handed to the adapter.
 */
package com.mall.wine.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.bean.OrderBean;
import com.mall.wine.bitmapUtil.ImageFetcher;
import com.mall.wine.bitmapUtil.Utils;
import com.mall.wine.http.request.OrderRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.OrderResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.adapter.GoodsAdapter;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.RoundCornerImageView;
import com.mall.wine.ui.component.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseActivity {

    /**
     * Intent extra name. The caller must put a Serializable OrderBean under it, or filling the
     * header and sending the request fail on null.
     */
    public static final String ORDER_BEAN_ID = "order_bean_id";
    /** 标题 **/
    private TitleBar titleBar;
    private SessionPreference sp;

    private OrderRequest orderRequest;

    /** 服务器返回内容 **/
    private OrderResponse orderResponse;

    /**
     * Login key from the session preferences, sent with the list request.
     */
    private String key;
    /** 订单详情，收货人地址，头像图片 **/
    private RoundCornerImageView userHeadImageView;
    /** 订单详情，收货人地址 **/
    private TextView addressTextView;
    /** 订单详情，联系方式 **/
    private TextView contactWayTextView;
    private GoodsAdapter listAdapter;
    private ListView listView;
    /**
     * Rows given to GoodsAdapter; the list starts empty and only grows through appends in
     * finishInUIThread.
     */
    private List<OrderBean> addrList = new ArrayList<OrderBean>();
    private ImageFetcher mImageFetcher;
    private View headerView;
    private OrderBean orderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void prepareForUIWidget(Bundle savedInstanceState) {
        // The order matters: getData supplies orderBean and initWidget creates the header views,
        // and initViewDisplay needs both.
        setContentView(R.layout.activity_goods_list);
        initTitleBar();
        initMembers();
        getData();
        initWidget();
        initViewDisplay();
    }

    public void initTitleBar() {
        titleBar = getTitleBar();
        titleBar.setTitle(getResources().getString(R.string.order_detail_goods_list));
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
    }

    private void initMembers() {
        mImageFetcher = Utils.getImageFetcher(GoodsListActivity.this);

        orderRequest = new OrderRequest();
        orderResponse = null;
        sp = new SessionPreference(this);
    }

    private void getData() {
        sp = new SessionPreference(this);
        key = sp.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
        orderBean = (OrderBean) getIntent().getSerializableExtra(ORDER_BEAN_ID);
    }

    private void initWidget() {
        listView = (ListView) findViewById(R.id.goods_list_view);
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = lif.inflate(R.layout.activity_goods_list_header, listView, false);
        listView.addHeaderView(headerView);
        // 订单收货地址
        userHeadImageView = (RoundCornerImageView) headerView.findViewById(R.id.goods_list_head_icon);
        // The radius is half the icon-height dimension, truncated to int: 60 pixels gives 30.
        int r = (int) (getResources().getDimension(R.dimen.setting_icon_height) * 0.5);
        userHeadImageView.setRound(r);
        addressTextView = (TextView) headerView.findViewById(R.id.goods_list_addr_tv);
        contactWayTextView = (TextView) headerView.findViewById(R.id.goods_list_contact_tv);
    }

    private void initViewDisplay() {
        // Uses the order's picture_url, with the default head drawable passed as the image to fall
        // back on.
        mImageFetcher.loadImage(orderBean.picture_url, userHeadImageView,  R.drawable.user_default_head);
        // Joins city, area and street with no separator, so "A", "B" and "C" give "ABC".
        addressTextView.setText(new StringBuilder(String.valueOf(orderBean.city)).append(orderBean.area).append(orderBean.street).toString());
        contactWayTextView.setText(orderBean.mobile);
        
        listAdapter = new GoodsAdapter(this, mImageFetcher, addrList);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected boolean isNeedBackgroundTask() {
        return true;
    }

    @Override
    protected BaseResponse excuteTaskInBackground() {
        // Relies on key and orderBean already set by getData; the query picks rows by order state,
        // member id and address id.
        orderResponse = orderRequest.getGoodsList("index.php?act=deliver_order&op=order_address_detail",
                key, orderBean.order_state, orderBean.member_id,orderBean.address_id);
        return orderResponse;
    }

    @Override
    protected void finishInUIThread(BaseResponse response) {
        // Reads the field set in excuteTaskInBackground. Anything other than a non-null reply with
        // code "200" leaves the list as it is.
        if (orderResponse != null && "200".equals(orderResponse.code)) {
            // Appends rather than replaces, so a repeated successful run would duplicate the rows.
            addrList.addAll(orderResponse.datas.order_list);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void prepareForBackgroundTask() {
    }
}
