/*
 * Holds one order line as returned by the order endpoints: the goods, quantity and price, the
 * order and its state, the buyer, the delivery address parts and the refusal reasons. Every value
 * is kept as a string that starts empty, numbers included, so a new instance has no null fields.
 * OrderList carries many of these at once.
 */
package com.mall.wine.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderBean implements Serializable {
	
	/**
	 * Fixed serial version so serialized instances stay readable after compatible field changes;
	 * altering it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 7188218049413534948L;
	@Expose
	public String goods_id = "";  //商品ID
	@Expose
	public String goods_num = "";  //商品数量
	@Expose
	public String goods_thumb_url = "";  //商品缩略图
	@Expose
	public String goods_price = "";   //商品单价
	@Expose
	public String goods_image_url = "";  //商品详细图
	@Expose
	public String goods_name = "";  //商品名称
	@Expose
	public String order_id = "";  //订单id
	@Expose
	public String order_date = "";  //下单日期
	@Expose
	public String address = "";   //订单送货地址
	@Expose
	public String order_amount = "";   //实付款
	@Expose
	public String phone = "";   
	@Expose
	public String order_state = ""; // 订单状态
	@Expose
	public String picture_url = "";   // 头像
	@Expose
	public String first_order_date = ""; //该用户的第一次下单
	@Expose
	public String member_name = ""; // 客户名称
	@Expose
	public String mobile = "";
	@Expose
	public String province = "";
	@Expose
	public String city  = "";
	@Expose
	public String area  = "";
	@Expose
	public String street = "";
	@Expose
	public String order_message = ""; // 客户选择商品说明
	@Expose
	public String mob_phone = ""; 
	@Expose
	public String true_name = ""; 
	@Expose
	public String member_id = ""; 
	@Expose
	public String buyer_id = "";
	@Expose
	public String goods_image = "";
	@Expose
	public String address_id = "";
	@Expose
	public String cancel_reason = ""; // 拒绝接单的理由
	@Expose
	public String reason_detail = ""; // 其它理由的描述
	
}
