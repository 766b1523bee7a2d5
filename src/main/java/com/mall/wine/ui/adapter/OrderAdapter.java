/*
 * Adapter for the order list, whose rows change with a group type: goods with an order date, goods
 * without a date, or an address summary. The list starts empty, and setOrderList supplies both the
 * records and the group type that getView checks for every row. Rows are recycled through a
 * ViewHolder kept in the view tag. Each branch therefore resets the image and the visibility of
 * the date and address views rather than relying on what a reused row showed before.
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
import com.mall.wine.ui.activity.OrderFragment;
import com.mall.wine.ui.util.DateUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	
	private List<OrderBean> orderList;
	private int groupType;
	private ImageFetcher mImageFetcher;
	public Context mContext;
	
	public OrderAdapter(Context context,ImageFetcher mImageFetcher) {
		this.mContext = context;
		this.mImageFetcher = mImageFetcher;
	}
	
	/**
	 * Stores the list by reference and does not notify the view; callers refresh the adapter after
	 * calling this.
	 */
	public void setOrderList(List<OrderBean> orderList ,int groupType){
		this.orderList = orderList;
		this.groupType = groupType;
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
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final OrderBean orderBean;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.imgae_icon);
			viewHolder.addrTextView = (TextView) convertView.findViewById(R.id.order_list_item_addr_tv);
			viewHolder.firstInfo = (TextView) convertView.findViewById(R.id.first_title);
			viewHolder.secondInfo = (TextView) convertView.findViewById(R.id.second_title);
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.order_list_item_date_tv);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Clears whatever image a recycled row last showed. The product branch sets no image when
		// its URL is empty, so the cleared view stays blank there.
		viewHolder.imageIcon.setImageDrawable(null);
		viewHolder.imageIcon.setBackgroundDrawable(null);
		
		orderBean = (OrderBean) getItem(position);
		// Group type all shows a thumbnail with a wine placeholder, the name, the count and the
		// order date.
		if(groupType == OrderFragment.GROUP_TYPE_ALL){
			if(!TextUtils.isEmpty(orderBean.goods_thumb_url)){
				mImageFetcher.loadImage(orderBean.goods_thumb_url, viewHolder.imageIcon, R.drawable.default_wine_list);
			}else{
				viewHolder.imageIcon.setImageResource(R.drawable.default_wine_list);
			}
			//酒品
			viewHolder.addrTextView.setVisibility(View.GONE);
			viewHolder.firstInfo.setText(orderBean.goods_name);
			viewHolder.secondInfo.setText(orderBean.goods_num+"件");
			// Keeps only the day of the stored timestamp for display, dropping hours, minutes and
			// seconds.
			String date = DateUtil.getNewFormatDateString(orderBean.order_date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			viewHolder.dateTextView.setText(date);
			// Set visible explicitly because a row reused from another group type may have it
			// hidden.
			viewHolder.dateTextView.setVisibility(View.VISIBLE);
		}else if(groupType  == OrderFragment.GROUP_TYPE_PRODUCT){
			
			if(!TextUtils.isEmpty(orderBean.goods_thumb_url)){
				mImageFetcher.loadImage(orderBean.goods_thumb_url, viewHolder.imageIcon);
			}
			//商品
			viewHolder.addrTextView.setVisibility(View.GONE);
			viewHolder.firstInfo.setText(orderBean.goods_name);
			viewHolder.secondInfo.setText(orderBean.goods_num+"件");
			viewHolder.dateTextView.setVisibility(View.GONE);
		}else{
			if(!TextUtils.isEmpty(orderBean.picture_url)){
				mImageFetcher.loadImage(orderBean.picture_url, viewHolder.imageIcon);
			}else{
				viewHolder.imageIcon.setImageResource(R.drawable.order_list_item_addr_icon);
			}
			//地址类
			viewHolder.addrTextView.setVisibility(View.GONE);
			// The row title joins city, area and street with no separator, so city A, area B and
			// street C show as ABC.
			viewHolder.firstInfo.setText(orderBean.city + orderBean.area + orderBean.street);
			viewHolder.secondInfo.setText(orderBean.goods_num+"件");
		    viewHolder.addrTextView.setText(Html.fromHtml(orderBean.city +"<br><font color='#cf0632'>"+
		    		orderBean.area+"</font>"));
		    viewHolder.dateTextView.setVisibility(View.GONE);
		
		}
		
		return convertView;
	}

	public final class ViewHolder{
		public ImageView imageIcon;
		public TextView addrTextView;
		public TextView firstInfo;
		public TextView secondInfo;
		public TextView dateTextView;
	}
	
	
}
