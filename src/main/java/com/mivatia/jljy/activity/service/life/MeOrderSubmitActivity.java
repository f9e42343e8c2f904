/*
 * Order form for one product: onCreate reads the product, stock, purchase-limit and payment data
 * from the launching Intent's extras, then wires up the quantity buttons, the payment radio group,
 * the remark field and the phone-change link. The submit click checks the quantity and the remark
 * and copies the form into the count, price, mobile, buyer_remark and pay_type fields. It then
 * shows a loading dialog and starts runnable on a new thread. runnable posts the order and sends
 * one Message to handler, which runs on the main thread, dismisses the dialog and either reports
 * failure or opens MeOrderSubmitSuccessActivity for a result. onActivityResult passes that
 * screen's result back to this activity's own caller.
 */
package com.mivatia.jljy.activity.service.life;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeOrderSubmitActivity extends Activity implements View.OnClickListener{
	private Context context;
	private Bundle bundle;
	private Button nav_left;
    private TextView tv_header;
	private TextView product_title;
	private TextView product_price;
	private View pay_cash_view;
	private TextView pay_cash_address;
	private TextView pay_cash_telephone;
	private TextView pay_cash_desc;
	private View pay_store_view;
	private TextView address;
	private TextView telephone;
	private TextView pay_store_desc;
	
	private EditText edit_buyer_remark;
	
	private TextView product_count;
	private TextView product_sum;
	private TextView bind_phone;
	private TextView bind_phone_change;
	
	private Dialog mDialog = null;
	private JSONObject jsonObject;
	
    /**
     * These are the codes runnable puts in Message.what and handler switches on.
     */
    private final static int SUCCESS = 1;
	private final static int FAILED = 2;
	private final static int FAILED_NO_DATA = 3; //请求成功，但无数据
	private final static int JSON_DATA_ERR = 4; //json解析有误时
	
	/**
	 * userId comes from the stored user; mobile is read from bind_phone on submit and is also part
	 * of the request signature.
	 */
	private String userId,mobile;
	/**
	 * pay_type starts as the paytype extra and is replaced by the tag of whichever radio button
	 * gets checked, while paytype keeps the original extra and only decides which payment panel is
	 * shown.
	 */
	private String pay_type;
	
	private String paytype;
	private String productName;
	private String productPrice;
	private String count;
	private String price;
	private String objectid;
	private String salenum;
	private String leavenum;
	/**
	 * A buyLimitCount of zero or less means no per-user limit; otherwise the chosen count plus
	 * buyedCount may not exceed it. levCount caps the count by remaining stock, and saleCount is
	 * added to the ordered count after a successful order.
	 */
	private int buyLimitCount,buyedCount;
	private Integer levCount,saleCount;
	private String buyer_remark;
	
	/**
	 * Unit price parsed from the objectprice extra; every total shown is the count times this
	 * value.
	 */
	private double per_price;
	private Button itemcut;
	private Button itemadd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.me_order_submit);
	      context = this;
	      ExitApplication.getInstance().addActivity(this);
	      UserBean userBean = SystemTool.getParam(context);
		  userId = userBean.getUserid();
	      bundle = getIntent().getExtras();
		  objectid = bundle.getString("objectid");
		  paytype = bundle.getString("paytype");
		  productName = bundle.getString("objectname");
		  productPrice = bundle.getString("objectprice");
		  DecimalFormat df = new DecimalFormat("#.##");
		  // Parsing throws if objectprice is absent or not numeric, so that extra is required.
		  per_price=Double.parseDouble(productPrice);
		  salenum=bundle.getString("salenum");
			leavenum=bundle.getString("leavenum");
			buyLimitCount=bundle.getInt("buylimitnum");
			buyedCount=bundle.getInt("buyednum");
			levCount=StringTools.str2Integer(leavenum);
			saleCount=StringTools.str2Integer(salenum);

	      nav_left = (Button) findViewById(R.id.nav_left);
	      nav_left.setOnClickListener(this);
	      tv_header = (TextView) findViewById(R.id.tv_header);
	      tv_header.setText("提交订单");
	      product_title = (TextView)findViewById(R.id.product_title);
	      product_price = (TextView)findViewById(R.id.product_price);
	      product_count = (TextView)findViewById(R.id.product_count);
	      product_sum = (TextView)findViewById(R.id.product_sum);
	      bind_phone = (TextView)findViewById(R.id.bind_phone);
	      bind_phone_change = (TextView)findViewById(R.id.bind_phone_change);
	      pay_store_view = findViewById(R.id.pay_store_view);
	      address = (TextView)findViewById(R.id.address);
	      telephone = (TextView)findViewById(R.id.telephone);
	      pay_store_desc = (TextView)findViewById(R.id.pay_store_desc);
	      pay_cash_view = findViewById(R.id.pay_cash_view);
	      pay_cash_address = (TextView)findViewById(R.id.pay_cash_address);
	      pay_cash_telephone = (TextView)findViewById(R.id.pay_cash_telephone);
	      pay_cash_desc = (TextView)findViewById(R.id.pay_cash_desc);
	      
	      edit_buyer_remark = (EditText)findViewById(R.id.edit_buyer_remark);
	      edit_buyer_remark.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicking an empty remark box fills it with a mailing-address template and moves
				// the cursor to its end, so the buyer only types the missing details; a remark
				// that is not empty is left alone.
				buyer_remark = edit_buyer_remark.getText().toString().trim();
				if(TextUtils.isEmpty(buyer_remark)){
					buyer_remark="邮寄地址：广东省深圳市\n收件人姓名：\n收件人电话：";
					edit_buyer_remark.setText(buyer_remark);
					edit_buyer_remark.setSelection(buyer_remark.length());
				}
			}});
	      
	      // Quantity starts at 1 and the total at the unformatted unit price, e.g. 12.5 rather
	      // than 12.50, until a button or the submit check rewrites it with two decimals.
	      product_count.setText("1");
	      product_sum.setText(per_price+"");
	      itemcut=(Button)findViewById(R.id.itemcut);
			itemadd=(Button)findViewById(R.id.itemadd);
			
	      product_title.setText(productName);
	      product_price.setText("¥"+productPrice);
	      bind_phone.setText(userBean.getTelephone());
	      // paytype "0" shows the cash panel with only its description, and "1" shows the store
	      // panel with the merchant address and phone; any other value leaves both panels as the
	      // layout defines them.
	      if("0".equals(paytype)){
	    	  pay_cash_view.setVisibility(View.VISIBLE);
	    	  pay_store_view.setVisibility(View.GONE);
	    	  pay_cash_address.setVisibility(View.GONE);
	    	  pay_cash_telephone.setVisibility(View.GONE);
	    	  pay_cash_desc.setText(bundle.getString("pay_desc"));
	      }else if("1".equals(paytype)){
	    	  pay_store_view.setVisibility(View.VISIBLE);
	    	  pay_cash_view.setVisibility(View.GONE);
	    	  address.setText("商家地址："+bundle.getString("address"));
	    	  telephone.setText("联系电话："+bundle.getString("telephone"));
	    	  pay_store_desc.setText(bundle.getString("pay_desc"));
	      }
	      pay_type = paytype;
	      RadioGroup group=(RadioGroup)this.findViewById(R.id.radioGroup);
	      group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	          @Override
	          public void onCheckedChanged(RadioGroup group, int checkedId) {
	              // Each radio button's tag holds the payment code that is later sent as Param6.
	              RadioButton paytype = (RadioButton)findViewById(group.getCheckedRadioButtonId());
	              pay_type=(String)paytype.getTag();
	          }
	      });
	      Button submit_order = (Button) findViewById(R.id.submit_order);
	      submit_order.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Re-checks the displayed count against the per-user limit before sending. With
				// buyLimitCount 5 and buyedCount 3, a count of 2 passes since 2+3 <= 5, and the
				// total is rewritten, e.g. 2 × 12.5 as 25.00; a count of 3 fails, and the alert
				// reports 6 bought and stops the submit.
				count=product_count.getText().toString();
				int num=StringTools.str2Integer(count);
				if(num<=levCount){
					// A count of 0 stops the submit with a prompt to choose a quantity.
					if(num>0){
						if((buyLimitCount>0&&(num+buyedCount<=buyLimitCount)) || buyLimitCount<=0){
							product_count.setText(num+"");
							product_sum.setText(String.format("%.2f", (double)(num*per_price)));
						}
						else if(buyLimitCount>0){
							ToastUtil.showAlertDialog(context, String.format("每人限购%1$d个，你已购买%2$d个。不能购买更多。", 
									buyLimitCount, buyedCount+num));
							return;
						}
					}else{
						ToastUtil.showToast(context, "请选择购买数量");
						return;
					}
				}
				
				// price is the text of product_sum, so the total sent is whatever the screen
				// shows, as formatted by the last quantity change or the check above.
				price = product_sum.getText().toString();
				mobile = bind_phone.getText().toString();
				// A remark is mandatory; the submit stops here if it is blank after trimming.
				buyer_remark = edit_buyer_remark.getText().toString().trim();
				if(TextUtils.isEmpty(buyer_remark)){
					ToastUtil.showToast(context, "请填写邮寄地址或其他备注信息");
					return;
				}
				// The dialog stays up until handler dismisses it; the fields set above are read by
				// runnable on its own thread.
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new Thread(runnable).start();
			}});
	      itemcut.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Minus lowers the count but never below 0 and recomputes the total; a lower
					// count needs no stock or limit check.
					int num=Integer.parseInt(product_count.getText().toString());
					if (num>0) {
						num--;
					}
					product_count.setText(num+"");
					product_sum.setText(String.format("%.2f", (double)(num*per_price)));
				}});
		 itemadd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Plus raises the count only when the new value stays within levCount and, if
					// a limit is set, keeps num plus buyedCount within buyLimitCount. Take limit
					// 5, bought 3, count 2: the new 3 would make 6, so the count stays 2 and the
					// alert reports 5 (buyedCount + num - 1). Going over stock changes nothing and
					// shows nothing.
					int num=Integer.parseInt(product_count.getText().toString());
					num++;
					if(num<=levCount){
						if((buyLimitCount>0&&(num+buyedCount<=buyLimitCount)) || buyLimitCount<=0){
							product_count.setText(num+"");
							product_sum.setText(String.format("%.2f", (double)(num*per_price)));
						}
						else if(buyLimitCount>0){
							ToastUtil.showAlertDialog(context, String.format("每人限购%1$d个，你已购买%2$d个。不能购买更多。", 
									buyLimitCount, buyedCount+num-1));
						}
					}
				}});
	      
	      bind_phone_change.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the current phone to the change screen; request code 1000 pairs with the
				// first branch of onActivityResult.
				intent.putExtra("phone", bind_phone.getText().toString().trim());
				intent.setClass(context, ServiceLifeExpressChangePhoneActivity.class);
				startActivityForResult(intent, 1000);
			}});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly and consumes the event, so it does not reach
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override 
	protected void onDestroy() {
		// Dismisses a loading dialog that is still showing so it is not left attached to the
		// destroyed window, then removes this activity from ExitApplication's list.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1001 from the phone-change screen carries the new number in "result". RESULT_OK
		// comes from MeOrderSubmitSuccessActivity; its "flag" is copied onto this activity's own
		// Intent and returned to the caller before finishing. Any other result code, such as a
		// plain back from either screen, changes nothing.
		if(requestCode==1000 && resultCode == 1001)
		{
			String result_value=data.getStringExtra("result");
			bind_phone.setText(result_value);
		}else if(resultCode == Activity.RESULT_OK){
			boolean flag = data.getExtras().getBoolean("flag");
			setResult(Activity.RESULT_OK, getIntent().putExtra("flag", flag));
			finish();
		}
	}
	
	private Runnable runnable = new Runnable(){   
        @Override   
        public void run() { 
        	// Runs off the main thread, so it only builds the request and hands the outcome to
        	// handler.
        	Message message= handler.obtainMessage();
    	    MD5 md5 = new MD5();
    		Map<String,String> params = new HashMap<String,String>();
    		// ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by userId, objectid,
    		// count, price, mobile and pay_type, joined without separators; buyerRemark is sent
    		// but is not part of the hash.
    		params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId+objectid+count+price+mobile+pay_type).toLowerCase());
    		params.put("Param1", userId);
    		params.put("Param2", objectid);
    		params.put("Param3", count);// 数量
    		params.put("Param4", price);// 总价
    		params.put("Param5", mobile);// 手机号码
    		params.put("Param6", pay_type);// 支付方式
    		params.put("buyerRemark", buyer_remark);
    		Log.i("params", params + "'");
    		try {
				String jsonResults = RequestJson.getJson(RequestJson.WEB_HOST3+"post_shkc_order.json", params, RequestJson.HttpMethod.POST);
				// A head.status of 0 gives SUCCESS with the head object in obj; any other status,
				// or an exception while parsing, gives JSON_DATA_ERR; a null response gives
				// FAILED_NO_DATA. The finally block sends the message whether the request
				// succeeded, failed or threw.
				if(jsonResults != null){
					jsonResults = jsonResults.trim();
					jsonObject = new JSONObject(jsonResults);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if(status == 0){
						JSONObject jsonInfo = jsonObject.getJSONObject("head");
	            	    message.what= SUCCESS;
	            	    message.obj = jsonInfo;
					}else{
						message.what= JSON_DATA_ERR;
					}
				}else{
					message.what= FAILED_NO_DATA;
				}                   
			} catch (Exception e) {
				e.printStackTrace();
				message.what= JSON_DATA_ERR;
			}finally{
    			handler.sendMessage(message);
    		}	  
        } 
    };
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler= new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what){
    		case SUCCESS:
    			mDialog.dismiss();
    			// Stores the new sold total for this product under "life_shop": the ordered count
    			// plus saleCount, e.g. 2 + 10 saved as "12".
    			SystemTool.saveMsgCount(context, "life_shop", objectid, Integer.parseInt(count)+saleCount+"");
    			ToastUtil.showToast(context, "提交订单成功");
    			Intent intent = new Intent(context, MeOrderSubmitSuccessActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// Request code 0 lets the success screen's RESULT_OK reach the second branch of
    			// onActivityResult.
    			startActivityForResult(intent,0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//切换滑动
    			break;
    		case JSON_DATA_ERR:
    		case FAILED_NO_DATA:
    		case FAILED:
    			mDialog.dismiss();
    			ToastUtil.showToast(context, "提交订单失败");
    			break;
    		}
    	}
    };

    /**   
	 * onClick 事件监听   
	 */   
    @Override   
    public void onClick(View v) {   
		switch (v.getId()) {   
			case R.id.nav_left:
				// The title-bar back button hides the keyboard before finishing.
				SystemTool.hideKeyboard(v);
				finish();
		    break;
			default:
			break;   
        }
    } 
}
