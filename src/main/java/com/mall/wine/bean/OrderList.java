/*
 * Wraps the order_list array of OrderBean entries, starting with an empty list.
 */
package com.mall.wine.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class OrderList {
	@Expose
	public List<OrderBean> order_list = new ArrayList<OrderBean>();
	
}
