/*
 * Lets the user rate and comment on one purchased order, then uploads the images picked for that
 * comment, in two chained network steps. onCreate shows the order details taken from the intent
 * extras and hosts a SelectImageOrVideoFragment whose isSending flag acts as a busy lock for
 * clicks and both handlers. Publishing starts MyThread, which posts the rating and text and
 * reports to handler. On success, handler starts a second thread that uploads the selected images
 * bound to the returned object_id and reports to uploadHandler, which closes the screen.
 */
package com.mivatia.jljy.activity.me.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.SelectImageOrVideoFragment;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.upload.FileUpload;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderCommentActivity extends FragmentActivity implements
		OnClickListener {
	private Context context;

	private ImageView avatar;
	private TextView title;
	private TextView last_price;
	private TextView sale_count;
	private TextView buy_time;
	private RatingBar ratingBar;// 评分星级
	private EditText content;// 评论内容
	private String pic;
	private String productnname;// 商品名称
	private String price;// 价格
	private String buynum;// 购买数量
	private String posttime;// 购买时间
	private String orderid;// 购买订单id
	private TextView tv_header; // 标题
	private TextView tv_right;// 右侧按钮
	private Button navLeft;
	private SelectImageOrVideoFragment selectFragment;
	private Dialog mDialog = null;

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	private JSONObject jsonObject;
	private String object_id;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_order_comment);
		context = MyOrderCommentActivity.this;

		// 初始化
		ExitApplication.getInstance().addActivity(this);
		// 获取个人信息
		userBean = SystemTool.getParam(context);

		// 接受传参
		Bundle buddle = this.getIntent().getExtras();
		pic = buddle.getString("pic");
		orderid = buddle.getString("orderid");
		productnname = buddle.getString("productnname");
		price = buddle.getString("price");
		buynum = buddle.getString("buynum");
		posttime = buddle.getString("posttime");
		// 设置头部
		navLeft = (Button) findViewById(R.id.nav_left);
		navLeft.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("评论订单");
		// 发表按钮
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("发布");
		tv_right.setOnClickListener(this);

		avatar = (ImageView) findViewById(R.id.avatar);
		title = (TextView) findViewById(R.id.title);
		last_price = (TextView) findViewById(R.id.last_price);
		sale_count = (TextView) findViewById(R.id.sale_count);
		buy_time = (TextView) findViewById(R.id.buy_time);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		content = (EditText) findViewById(R.id.comment_content_input);

		// Besides picking media, this fragment supplies selectedDataList for the upload and holds
		// the isSending flag that every click checks.
		selectFragment = SelectImageOrVideoFragment.newInstance(true, true,
				false);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, selectFragment).commit();

		// 加载数据
		ImageTools.showGoodsImage(avatar, pic);
		title.setText(productnname);
		last_price.setText("抢购价：" + price);
		sale_count.setText("数量：" + buynum);
		buy_time.setText("购买时间：" + posttime);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is consumed by finishing directly, so true is returned; every other key goes to the
		// default handling and returns its result.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		// While a submit or upload runs, every click, including the nav button, only shows a
		// toast, so a second submit cannot start.
		if (selectFragment.isSending) {
			ToastUtil.showToast(context,
					getString(R.string.text_loading_upload));
		} else {
			switch (v.getId()) {
			case R.id.nav_left:
				finish();
				break;
			case R.id.tv_right:
				// Zero stars counts as unrated; the text check rejects only an exactly empty
				// string, so whitespace-only text passes.
				if (ratingBar.getRating() <= 0) {
					ToastUtil.showToast(context, "请评价星级");
					break;
				} else {
					if ("".equals(content.getText().toString())) {
						ToastUtil.showToast(context, "内容不能为空");
						break;
					} else {
						mDialog = CusDialogFactory.showRequestDialog(context,
								getString(R.string.text_loading));
						// The flag is set before the thread starts, so clicks are blocked at once
						// rather than after a result arrives.
						selectFragment.isSending = true;
						new MyThread().start();
					}
				}

				break;
			}
		}
	}

	/**
	 * 上传线程
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Stars are truncated to an int, so a 3.5 rating is sent as 3.
			int rating = (int) ratingBar.getRating();
			// 验证ApiKey
			MD5 md5 = new MD5();

			Map<String, String> params = new HashMap<String, String>();
			// The ApiKey is an MD5 of the shared key followed by user id, order id, rating and
			// text, the same values in the same order as Param1 to Param4.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey
					+ userBean.getUserid() + orderid + rating
					+ content.getText().toString()));
			params.put("Param1", userBean.getUserid());
			params.put("Param2", orderid);
			params.put("Param3", rating + "");
			params.put("Param4", content.getText().toString());
			Log.i("params", params + "'");
			try {
				// A null result goes to FAILED_NO_DATA; a nonzero status, unparsable JSON, a
				// missing head, status or object_id, or any other exception goes to JSON_DATA_ERR.
				String result = RequestJson.getJson(RequestJson.WEB_HOST3
						+ "comment_order.json", params,
						RequestJson.HttpMethod.POST);
				if (result != null) {
					result = result.trim();
					jsonObject = new JSONObject(result);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					// object_id is kept for the attachment step, which binds the uploaded files to
					// it.
					object_id = jsonObject.getJSONObject("head").getString(
							"object_id");
					if (status == 0) {
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading_upload));
				// isSending stays true through the upload; only uploadHandler clears it.
				selectFragment.isSending = true;
				// 新建一个线程来上传文件
				new Thread() {
					@Override
					public void run() {
						// 新建上传类
						FileUpload upload = new FileUpload(RequestJson.WEB_HOST
								+ "uploadAttach.json");
						// Each selected file is compressed before it is added; with nothing
						// selected, the loop adds no files.
						for (String filename : selectFragment.selectedDataList) {
							upload.addFile(selectFragment
									.compressImage(filename));
						}

						try {
							// 构造参数
							Map<String, String> params = new HashMap<String, String>();
							// 验证ApiKey
							MD5 md5 = new MD5();
							// 上传附件的类型：订单评论 5
							String model_key = "5";
							String uid = userBean.getUserid();
							// Unlike the comment request, this MD5 of key, user id, model key and
							// object_id is lowercased.
							params.put("ApiKey", md5.getMD5ofStr(
									RequestJson.ApiKey + uid + model_key
											+ object_id).toLowerCase());
							// 用户ID
							params.put("Param1", uid);
							// 绑定ID类型
							params.put("Param2", model_key);
							// 绑定ID
							params.put("Param3", object_id);
							// 调用上传方法,上传文件
							upload.upload(params);
							// 发送完成消息
							uploadHandler.sendEmptyMessage(SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
							uploadHandler.sendEmptyMessage(FAILED);
						}
					}
				}.start();
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				// Any failure clears the lock so the user can edit and publish again; the screen
				// stays open.
				selectFragment.isSending = false;
				ToastUtil.showToast(context, "提交失败");
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Whether or not the attachments uploaded, the comment already got status 0, so the
			// dialog closes, the lock clears and the screen finishes after the toast.
			mDialog.dismiss();
			selectFragment.isSending = false;
			switch (msg.what) {
			// 成功
			case SUCCESS:
				ToastUtil.showToast(context, "提交成功");
				break;
			case FAILED:
				ToastUtil.showToast(context, "附件上传失败");
				break;
			}
			finish();
		}
	};
}
