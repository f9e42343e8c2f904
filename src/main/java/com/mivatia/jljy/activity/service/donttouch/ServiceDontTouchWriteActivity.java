/*
 * Publishes a post of one of two kinds, chosen by the "index" extra (1 or 2), and then uploads any
 * images or video picked in the embedded selection fragment. Clicking the publish label checks the
 * inputs, shows a progress dialog, sets the fragment's isSending flag and starts MyThread.
 * MyThread posts signed parameters, stores the returned id and signals handler. On success,
 * handler starts a second thread that uploads the attachments under type and id and signals
 * uploadHandler. uploadHandler clears the flag, finishes this screen and reopens the tab screen.
 * While isSending is true, every click is refused.
 */
package com.mivatia.jljy.activity.service.donttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.SelectImageOrVideoFragment;
import com.mivatia.jljy.activity.upload.FileUpload;
import com.mivatia.jljy.model.DontTouchBeautyWriteBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceDontTouchWriteActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * These codes are the message kinds shared by both handlers. PHOTO_UPLOAD is different: it is
	 * the request code for the object-picking screen.
	 */
	private static final int SUCCESS = 1;// 返回数据成功
	private static final int FAILED = 2;// 网络不给力
	private static final int FAILED_NO_DATA = 3;// 暂无数据
	private static final int JSON_DATA_ERR = 4;// 解析JSON数据错误
	private static final int PHOTO_UPLOAD = 5;// 选择对象的请求码

	private Button nav_left;
	private Context context;
	private TextView tv_header;
	private TextView tv_right;

	private TextView title_tv;
	private TextView content_tv;

	private EditText title_input;
	private EditText content_input;

	private UserBean userBean;

	private ImageView person_plus;
	private ImageButton attach_button;
	private SelectImageOrVideoFragment selectFragment;

	List<DontTouchBeautyWriteBean> list;

	private Dialog mDialog = null;

	/**
	 * Sent as Param2 of the attachment upload: "2" for index 1 and "3" for index 2. It stays null
	 * for any other index.
	 */
	private String type;
	private int index;// 标识头部标题
	private String object_id;// 所选对象的object_id
	/**
	 * MyThread writes this on its worker thread. The attachment thread reads it only after handler
	 * receives SUCCESS, which MyThread sends after writing it.
	 */
	private String id;// 发布后返回的id
	private String title;
	private String content;

	/**
	 * 处理线程返回的数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message here follows the dialog shown by the publish click, so that dialog is
			// closed first. On SUCCESS a new upload dialog takes its place.
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading_upload));
				// Keeps clicks blocked while attachments upload. uploadHandler clears the flag.
				selectFragment.isSending = true;
				// 调用线程上传附件
				new Thread() {

					@Override
					public void run() {
						// Images go to the attach endpoint on WEB_HOST. If the fragment holds a
						// videoPath, the video endpoint on WEB_HOST3 is used instead.
						FileUpload upload = new FileUpload(RequestJson.WEB_HOST
								+ "uploadAttach.json");
						if (!TextUtils.isEmpty(selectFragment.videoPath)) {
							upload = new FileUpload(RequestJson.WEB_HOST3
									+ "uploadVideo.json");
						}

						// The entry equal to videoPath is sent as the raw file. Every other path
						// is sent as the file returned by compressImage.
						for (String path : selectFragment.selectedDataList) {
							if (path.equals(selectFragment.videoPath)) {
								upload.addFile(new File(path));
							} else {
								upload.addFile(selectFragment
										.compressImage(path));
							}
						}

						try {
							Map<String, String> params = new HashMap<String, String>();
							MD5 md5 = new MD5();
							String user_id = userBean.getUserid();
							// The signature is the lowercase MD5 of ApiKey + user_id + type + id,
							// in the same order as Param1 to Param3. For example, with index 1 it
							// is ApiKey + user_id + "2" + id.
							params.put(
									"ApiKey",
									md5.getMD5ofStr(
											RequestJson.ApiKey
													+ user_id
													+ type
													+ id)
											.toLowerCase());
							params.put("Param1", user_id);
							params.put("Param2", type);
							params.put("Param3", id);
							upload.upload(params);

							// SUCCESS is sent only if upload returns without throwing. Any
							// exception becomes FAILED.
							uploadHandler.sendEmptyMessage(SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
							uploadHandler.sendEmptyMessage(FAILED);
						}
					}

				}.start();
				break;

			case FAILED:// 网络不给力
			case FAILED_NO_DATA:// 暂无数据
			case JSON_DATA_ERR:// 更新失败
				selectFragment.isSending = false;
				ToastUtil.showToast(context, "提交失败");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Both outcomes end the same way: the dialog closes, the flag clears, a toast shows, the
	 * result is set and the tab screen reopens with the same index.
	 */
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			mDialog.dismiss();
			selectFragment.isSending = false;
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, "提交成功，等待管理员审核");
				break;
			case FAILED:
				ToastUtil.showToast(context, "附件上传失败");
				break;
			default:
				break;
			}

			// The result is RESULT_OK with flag true even after an attachment failure, because by
			// then the post itself has been accepted.
			setResult(Activity.RESULT_OK, getIntent().putExtra("flag", true));
			finish();

			Intent intent = new Intent(context,
					ServiceDontTouchTabActivity.class);
			intent.putExtra("index", index);
			context.startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_donttouch_write);

		context = this;
		ExitApplication.getInstance().addActivity(this);
		// The launching intent must carry extras. If "index" is absent it reads as 0, which takes
		// the default branch and leaves type null.
		index = getIntent().getExtras().getInt("index");
		userBean = SystemTool.getParam(context);

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);

		person_plus = (ImageView) findViewById(R.id.person_plus);
		attach_button = (ImageButton) findViewById(R.id.attach_button);
		attach_button.setVisibility(View.GONE);

		title_tv = (TextView) findViewById(R.id.title);
		content_tv = (TextView) findViewById(R.id.content);

		title_input = (EditText) findViewById(R.id.title_input);
		content_input = (EditText) findViewById(R.id.content_input);
		// For index 1 the title cannot be typed, so it can only be filled by picking an object
		// through person_plus. Index 2 allows free typing.
		switch (index) {
		case 1:
			// 请你喝喜酒
			attach_button.setVisibility(View.VISIBLE);
			type = "2";
			tv_header.setText("添加牵手喜讯");
			title_tv.setText("牵手对象：");
			content_tv.setText("牵手喜讯：");
			content_input.setText(R.string.qsxs_content);
			title_input.setEnabled(false);
			break;
		case 2:
			// 脱单宣言
			attach_button.setVisibility(View.GONE);
			type = "3";
			tv_header.setText("添加脱单宣言");
			content_input.setText(R.string.tdxy_content);
			title_input.setEnabled(true);
			break;

			
		default:
			
			break;
		}

		// This activity reads the fragment's isSending, videoPath and selectedDataList directly.
		selectFragment = SelectImageOrVideoFragment.newInstance(true, true,
				true);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, selectFragment).commit();

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("发布");
		tv_right.setOnClickListener(this);

		person_plus.setOnClickListener(this);
		title_input.setOnClickListener(this);
		content_input.setOnClickListener(this);
		attach_button.setOnClickListener(this);

		title_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key by finishing at once and returns true to mark the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog may still be showing if the screen is destroyed during a request. Closing it
		// here avoids leaking its window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	
	@Override
	public void onClick(View v) {

		// This guard runs before the id switch, so while a send is in progress even nav_left only
		// shows the toast.
		if(selectFragment.isSending) {
			ToastUtil.showToast(context, getString(R.string.text_loading_upload));
			return ;
		}
		
		switch (v.getId()) {
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.person_plus:

			Intent intent2 = new Intent(context,
					ServiceDontTouchSelectBeautyActivity.class);
			intent2.putExtra("index", index);

			switch (index) {
			case 1:
				// 选择佳人
				intent2.putExtra("hearder", "选择佳人");
				break;

			case 2:
				// 选择我的牵手佳人
				intent2.putExtra("hearder", "选择我的牵手佳人");
				break;

			default:
				break;
			}

			startActivityForResult(intent2, PHOTO_UPLOAD);
			break;
		case R.id.tv_right:
			title = title_input.getText().toString();
			content = content_input.getText().toString();
			// Only exactly empty text is refused, so whitespace-only input passes. For index 1 the
			// title is the object name set in onActivityResult, which is why the message asks for
			// an object.
			if ("".equals(title)) {
				ToastUtil.showToast(context, "请添加对象");
				return;
			}
			if ("".equals(content)) {
				ToastUtil.showToast(context, "内容不能为空");
				return;
			}
			mDialog = CusDialogFactory.showRequestDialog(this,
					getString(R.string.text_loading));
			selectFragment.isSending = true;
			new MyThread().start();

			break;
		case R.id.attach_button:
			SystemTool.hideKeyboard(attach_button);

			// Each click toggles the selection fragment between shown and hidden.
			if (selectFragment.isHidden()) {
				getSupportFragmentManager().beginTransaction()
						.show(selectFragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(selectFragment).commit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is ignored. Any returned data for this request replaces both object_id and
		// the shown title.
		if (requestCode == PHOTO_UPLOAD && data != null) {
			Bundle bundle = data.getExtras();
			String objectid = bundle.getString("objectid");
			String objectname = bundle.getString("objectname");
			object_id = objectid;
			title_input.setText(objectname);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks the endpoint and parameters by index, posts them, and turns the response into one
	 * message for handler.
	 */
	private class MyThread extends Thread {

		@Override
		public void run() {
			super.run();

			// 根据发布类型不同，url以及参数都要有所改变
			MD5 md5 = new MD5();
			String url = "";
			Map<String, String> params = new HashMap<String, String>();
			switch (index) {
			case 1:
				// 请你喝喜酒
				params.put(
						"ApiKey",
						md5.getMD5ofStr(
								RequestJson.ApiKey + userBean.getUserid()
										+ object_id + content).toLowerCase());
				params.put("Param1", userBean.getUserid());
				params.put("Param2", object_id);
				params.put("Param3", content);
				url = "post_qjxx.json";
				break;

			case 2:
				// 脱单宣言
if(object_id == null) {object_id = "";}
				params.put(
						"ApiKey",
						md5.getMD5ofStr(
								RequestJson.ApiKey + userBean.getUserid()
										+ object_id + title + content)
								.toLowerCase());
				params.put("Param1", userBean.getUserid());
				params.put("Param2", object_id);
				params.put("Param3", title);
				params.put("Param4", content);
				url = "post_tgxy.json";
				break;

			
			// Any other index leaves url empty and params empty, so the request goes to WEB_HOST
			// alone.
			default:
				break;
			}
			Log.i("params", params + "'");
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + url,
						params, RequestJson.HttpMethod.POST);

				if (null != json) {
					json = json.trim();

					JSONObject object = new JSONObject(json);

					// A missing "head" throws here and ends as JSON_DATA_ERR. The id is read
					// before status is checked, from "id" for index 1 and "object_id" for index 2.
					// A missing key therefore fails the whole publish even when status is 0.
					Integer status = object.getJSONObject("head").getInt(
							"status");

					switch (index) {
					case 1:
						id = object.getJSONObject("head").getString("id");
						break;

					case 2:

						id = object.getJSONObject("head").getString(
								"object_id");
						break;

					default:
						break;
					}

					// Only status 0 counts as accepted. Any other value shows the failure toast.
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
				// Network and parse errors both end here as JSON_DATA_ERR. This thread never sends
				// FAILED, but handler treats all three failure codes the same.
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}

	}

}
