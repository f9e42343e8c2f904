/*
 * Holds one product listing: text fields kept as received, two purchase counters turned into ints
 * as they are set, an attachment list, a list of picture strings, and a buyer_role value read as a
 * bit mask. setBuyLimitNum and setBuyed_num accept strings and convert them through
 * StringTools.str2Integer, so their getters return ints. isPolice and isFamily each re-parse
 * buyer_role on every call and test one Role bit. Dates are stored as text and not parsed here.
 */
package com.mivatia.jljy.model;

import com.mivatia.jljy.tools.StringTools;
import java.util.List;

/**
 * 生活快报商品；begin_date、end_date、serverTime 为 yyyy-MM-dd HH:mm:ss 文本。
 */
public class LifeExpressBean {

	private String posttime;
	private String begin_date;
	private String end_date;
	/**
	 * Shares the same fixed-width, zero-padded layout as begin_date and end_date. Plain string
	 * comparison between the three therefore orders them chronologically, as long as the years
	 * have four digits.
	 */
	private String serverTime;
	private String seller;
	private String comment_num;
	private String seller_content;
	private String discount_price;
	private String avatar;
	private String type;
	private String product_name;
	private String content;
	private String posterid;
	private String seller_address;
	private String avg_level;
	private String s_id;
	private String price;
	private String leave_num;
	private String seller_phone;
	private String pic_url;
	private String saled_num;
	private String poster;
	private String buy_tip;
	// 可购买身份，按位取 Role.POLICE、Role.FAMILY
	private String buyer_role;
	/**
	 * Both counters are primitive ints. A listing whose setter never ran reads 0, and callers
	 * cannot tell that apart from a real zero limit.
	 */
	private int buyLimitNum;
	private int buyed_num;
	private List<AttachBean> attach_list;
	private String pay_type;
	private String pay_desc;
	private String address;
	private String telephone;
	private String begin_status;
	/**
	 * A long that defaults to 0 when unset, so it can be compared numerically without parsing.
	 */
	private long top_flag;
	private String goods_details;
	/**
	 * Picture links kept as plain strings, separate from attach_list. The two lists are set
	 * independently.
	 */
	private List<String> goods_pic;

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getSeller_content() {
		return seller_content;
	}

	public void setSeller_content(String seller_content) {
		this.seller_content = seller_content;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPosterid(String posterid) {
		this.posterid = posterid;
	}

	public void setSeller_address(String seller_address) {
		this.seller_address = seller_address;
	}

	public String getAvg_level() {
		return avg_level;
	}

	public void setAvg_level(String avg_level) {
		this.avg_level = avg_level;
	}

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLeave_num() {
		return leave_num;
	}

	public void setLeave_num(String leave_num) {
		this.leave_num = leave_num;
	}

	public void setSeller_phone(String seller_phone) {
		this.seller_phone = seller_phone;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getSaled_num() {
		return saled_num;
	}

	public void setSaled_num(String saled_num) {
		this.saled_num = saled_num;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getBuy_tip() {
		return buy_tip;
	}

	public void setBuy_tip(String buy_tip) {
		this.buy_tip = buy_tip;
	}

	public void setBuyer_role(String buyer_role) {
		this.buyer_role = buyer_role;
	}

	public int getBuyLimitNum() {
		return buyLimitNum;
	}

	/**
	 * Takes the raw text and stores its integer form. Whatever StringTools.str2Integer yields for
	 * null, empty or non-numeric input becomes the stored limit.
	 */
	public void setBuyLimitNum(String buyLimitNum) {
		this.buyLimitNum = StringTools.str2Integer(buyLimitNum);
	}

	public int getBuyed_num() {
		return buyed_num;
	}

	/**
	 * Converted the same way as the limit. The parsed value is what getBuyed_num returns, and the
	 * original text is not kept.
	 */
	public void setBuyed_num(String buyed_num) {
		this.buyed_num = StringTools.str2Integer(buyed_num);
	}

	public List<AttachBean> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getPay_desc() {
		return pay_desc;
	}

	public void setPay_desc(String pay_desc) {
		this.pay_desc = pay_desc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setBegin_status(String begin_status) {
		this.begin_status = begin_status;
	}

	public long getTop_flag() {
		return top_flag;
	}

	public void setTop_flag(long top_flag) {
		this.top_flag = top_flag;
	}

	public String getGoods_details() {
		return goods_details;
	}

	public void setGoods_details(String goods_details) {
		this.goods_details = goods_details;
	}

	public List<String> getGoods_pic() {
		return goods_pic;
	}

	public void setGoods_pic(List<String> goods_pic) {
		this.goods_pic = goods_pic;
	}

	// 警员可购买
	public boolean isPolice() {
		// Parses buyer_role and ANDs it with Role.POLICE. Any non-zero result means that bit is
		// set. For example, if Role.POLICE and Role.FAMILY are distinct single bits and buyer_role
		// holds their sum, this and isFamily both return true.
		return (StringTools.str2Integer(buyer_role) & Role.POLICE) != 0;
	}

	// 家属可购买
	public boolean isFamily() {
		// Same test against Role.FAMILY, independent of the police bit. A buyer_role holding only
		// the police bit makes this return false.
		return (StringTools.str2Integer(buyer_role) & Role.FAMILY) != 0;
	}
}
