/*
 * Serializable holder for one order's fields, each with its getter and setter beside it. Every
 * value, including price, quantity and the status codes, is kept as a String, so callers parse
 * numbers and compare codes as text.
 */
package com.mivatia.jljy.model;

import java.io.Serializable;

public class MyOrderBean implements Serializable {
	/**
	 * A fixed version id lets serialized orders read back after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 订单ID
	private String orderid;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	// 课程封面图片地址
	private String pic_url;

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	// 课程ID
	private String product_id;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	// 课程名称
	private String product_name;

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	// 购买价
	private String discount_price;

	/**
	 * The price is text, so parse it before any arithmetic, for example "19.90" to a number.
	 */
	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	// 购买数量
	private String buy_num;

	public String getBuy_num() {
		return buy_num;
	}

	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}

	// 支付类型 支付宝支付，银联支付，苹果支付，微信支付
	private String pay_type;

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	// 购买类型：专家讲座最新...
	private String level;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	// 购买时间
	private String posttime;

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	// 付款状态 ；0-等待付款 1-等待付款成功
	private String pay_Status;

	/**
	 * Codes such as "0" and "1" arrive as text, so compare them with equals rather than ==.
	 */
	public String getPay_Status() {
		return pay_Status;
	}

	public void setPay_Status(String pay_Status) {
		this.pay_Status = pay_Status;
	}

	// 评论标识 0-不需要评论；1-未评论；2-已评论
	private String comment_Status;

	public String getComment_Status() {
		return comment_Status;
	}

	public void setComment_Status(String comment_Status) {
		this.comment_Status = comment_Status;
	}

	// 订单状态标识 0-订单生成成功；1-订单支付成功；2-订单完成【评论成功】；3-退款
	private String order_Status;

	/**
	 * The order status codes run from "0" to "3" as listed above and are held as strings.
	 */
	public String getOrder_Status() {
		return order_Status;
	}

	public void setOrder_Status(String order_Status) {
		this.order_Status = order_Status;
	}

}
