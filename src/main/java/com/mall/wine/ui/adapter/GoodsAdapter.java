/*
 * Lists the goods of orders as non-clickable rows showing a thumbnail, a name and a quantity. It
 * uses the ViewHolder pattern and a shared ImageFetcher for thumbnails.
 */
package com.mall.wine.ui.adapter;

import android.content.Context;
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

public class GoodsAdapter extends BaseAdapter {
	
	private List<OrderBean> orderList;
	private ImageFetcher mImageFetcher;
	public Context mContext;
	
	public GoodsAdapter(Context context,ImageFetcher mImageFetcher,
			List<OrderBean> orderList) {
		this.mContext = context;
		this.mImageFetcher = mImageFetcher;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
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
		// Every row reports itself disabled, so rows cannot be selected or clicked.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.goods_list_imgae_icon);
			viewHolder.firstTitle = (TextView) convertView.findViewById(R.id.goods_list_first_title);
			viewHolder.secondTitle = (TextView) convertView.findViewById(R.id.goods_list_second_title);
			// The holder stored in the tag lets recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		OrderBean orderBean = (OrderBean) getItem(position);
		// The thumbnail loads asynchronously, and the default wine image shows until it arrives.
		// The fetcher tags imageIcon with the URL, so a recycled row's earlier download does not
		// overwrite the new one.
		mImageFetcher.loadImage(orderBean.goods_thumb_url, viewHolder.imageIcon, R.drawable.default_wine_list);
		viewHolder.firstTitle.setText(orderBean.goods_name);
		// The quantity is followed by the item measure word; for example, goods_num 3 displays as
		// "3件".
		viewHolder.secondTitle.setText(orderBean.goods_num+"件");
		
		return convertView;
	}

	public final class ViewHolder{
		public ImageView imageIcon;
		public TextView firstTitle;
		public TextView secondTitle;
	}
}
