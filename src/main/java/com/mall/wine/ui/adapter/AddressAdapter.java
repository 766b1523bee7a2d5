/*
 * Adapter that shows OrderBean records as read-only address rows, each with a head picture, member
 * name, address, phone and goods count. getView inflates the row layout once and keeps its views
 * in a ViewHolder stored as the view's tag. It refills them from the bean at the given position
 * whenever the list reuses the row.
 */
package com.mall.wine.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.bean.OrderBean;
import com.mall.wine.bitmapUtil.ImageFetcher;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	
	/**
	 * Held by reference; a null list counts as empty in getCount.
	 */
	private List<OrderBean> orderList;
	private ImageFetcher mImageFetcher;
	public Context mContext;
	
	public AddressAdapter(Context context,ImageFetcher mImageFetcher,
			List<OrderBean> orderList) {
		this.mContext = context;
		this.mImageFetcher = mImageFetcher;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		return orderList == null ? 0: orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Every row is disabled, so rows ignore clicks and show no selection.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final OrderBean orderBean;
		// A recycled convertView already carries its ViewHolder in the tag, so findViewById runs
		// only when a row is first inflated.
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addr_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.addr_list_head_icon);
			viewHolder.memberNameTextView = (TextView) convertView.findViewById(R.id.addr_list_member_name_textview);
			viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.addr_list_addr_textview);
			viewHolder.contactWayTextView = (TextView) convertView.findViewById(R.id.addr_list_contact_way_textview);
			viewHolder.goodsNumTextView = (TextView) convertView.findViewById(R.id.addr_list_goods_num_textview);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		orderBean = (OrderBean) getItem(position);
		// Without a picture URL the default head is set directly; otherwise the fetcher loads the
		// URL and is also given the default head drawable.
		if(!TextUtils.isEmpty(orderBean.picture_url)){
			mImageFetcher.loadImage(orderBean.picture_url, viewHolder.imageIcon, R.drawable.user_default_head);
		}else{
			viewHolder.imageIcon.setImageResource(R.drawable.user_default_head);
		}
		viewHolder.memberNameTextView.setText(orderBean.true_name);
		viewHolder.addressTextView.setText(orderBean.address);
		viewHolder.contactWayTextView.setText("联系方式："+orderBean.mob_phone);
		// Only the count sits inside the red font tag, so goods_num 3 shows as 3件 with just the 3
		// in red.
		viewHolder.goodsNumTextView.setText(Html.fromHtml("<font color=\"#FF0000\">"+orderBean.goods_num+"</font>件"));
		
		return convertView;
	}

	public final class ViewHolder{
		public ImageView imageIcon;
		public TextView memberNameTextView;
		public TextView addressTextView;
		public TextView contactWayTextView;
		public TextView goodsNumTextView;
		
	}
}
