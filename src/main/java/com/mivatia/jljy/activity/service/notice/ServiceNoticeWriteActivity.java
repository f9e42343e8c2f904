/*
 * Composes a notice from a topic, content and recipient, then either sends it or saves it as a
 * draft. Submitting starts MyThread, which posts the form on a background thread and reports to
 * handler. On success, handler starts MyUploadThread to upload the files picked in the embedded
 * SelectImageOrVideoFragment against the id the server returned. handlerUpload then shows a toast,
 * closes the screen and opens ServiceNoticeTabActivity on the tab held in inedx. The fragment's
 * isSending flag blocks clicks while either request runs, and fields such as title, content,
 * receiverId and objectId are written on the UI thread and read by the worker threads.
 */
package com.mivatia.jljy.activity.service.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.SelectImageOrVideoFragment;
import com.mivatia.jljy.activity.upload.FileUpload;
import com.mivatia.jljy.custom.iosdialog.widget.ActionSheetDialog;
import com.mivatia.jljy.model.SendInfo;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知写入界面
 */
public class ServiceNoticeWriteActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set to this in onCreate and used for every dialog, toast and intent here.
	 */
	private Context context;
	private UserBean userBean;

	private TextView tv_header;
	private JSONObject jsonObject;
	private Dialog mDialog = null;
	/**
	 * SUCCESS starts the attachment upload; the other three codes share one failure branch in
	 * handler.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILED = 2;
	private final static int FAILED_NO_DATA = 3;
	private final static int JSON_DATA_ERR = 4;
	/**
	 * Used only as the request code for the recipient picker, and matched again in
	 * onActivityResult.
	 */
	private final static int PHOTO_UPLOAD = 5;
	private Button nav_left;//返回按钮
	private TextView tv_right;//发布触发事件
	private TextView receive_person_input;//接收人
	private TextView send_person_input;//发送人

	private EditText send_topic_input;//主题
	private EditText send_content_input;//内容

	private ImageButton person_plus;//接收人时触发事件
	private ImageButton attach_button;//附件触发事件

	private SelectImageOrVideoFragment selectFragment;
	private String title;
	private String content;

	/**
	 * "1" means send and "0" means save as a draft; it is set just before MyThread starts and also
	 * picks the failure toast text.
	 */
	private String type = "1";
	/**
	 * Tab index passed to ServiceNoticeTabActivity: 1 after sending, 2 after saving a draft.
	 */
	private int inedx = 1;
	/**
	 * Filled from draft extras, from SendInfo in onResume, or from the picker result; while it is
	 * null, onResume loads it from SendInfo.
	 */
	private String receiverId;
	/**
	 * These three stay empty here but still go into both the hash and the request.
	 */
	private String receiveDeptId = "";
	private String receivePosiId = "";
	private String receiveJobId = "";
	/**
	 * Written by MyThread from head.id and read by MyUploadThread, so it only holds the current
	 * notice's id after SUCCESS.
	 */
	private String objectId;
	/**
	 * Set only when the screen is opened with type "draft"; sent as notice_id so the request
	 * refers to the draft being edited.
	 */
	private String draftId;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created on the UI thread, so this runs on the main thread. On success
			// it swaps the loading dialog for an upload dialog and keeps isSending true, and the
			// upload starts even when no files are selected. On failure it clears isSending so the
			// user can try again.
			switch (msg.what) {
				case SUCCESS:
					mDialog.dismiss();
					selectFragment.isSending = true;
					mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading_upload));
					new MyUploadThread().start();
					break;
				case FAILED:
				case FAILED_NO_DATA:
				case JSON_DATA_ERR:
					selectFragment.isSending = false;
					mDialog.dismiss();
					if ("0".equals(type)) ToastUtil.showToast(context, "保存失败");
					else if ("1".equals(type)) ToastUtil.showToast(context, "发送失败");
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerUpload = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for both outcomes: after the toast it always sets the result, finishes and
			// opens the tab screen, so a failed attachment upload still leaves the notice
			// submitted.
			mDialog.dismiss();
			selectFragment.isSending = false;
			switch (msg.what) {
				case 1:
					ToastUtil.showToast(context, "提交成功");
					break;
				case 2:
					ToastUtil.showToast(context, "附件上传失败");
					break;
			}
			setResult(Activity.RESULT_OK, getIntent().putExtra("flag", true));
			finish();
			Intent intent = new Intent(context, ServiceNoticeTabActivity.class);
			intent.putExtra("index", inedx);
			context.startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_notice_write);
		context = this;
		// Paired with finishActivity in onDestroy.
		ExitApplication.getInstance().addActivity(this);
		userBean = SystemTool.getParam(context);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("发通知");

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		// 注册context菜单
		registerForContextMenu(nav_left);

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("发布");
		tv_right.setOnClickListener(this);

		receive_person_input = (TextView) findViewById(R.id.receive_person_input);
		send_person_input = (TextView) findViewById(R.id.send_person_input);

		send_topic_input = (EditText) findViewById(R.id.send_topic_input);
		send_content_input = (EditText) findViewById(R.id.send_content_input);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// This local type shadows the field, so a draft prefill does not change the send/draft
			// mode.
			String type = bundle.getString("type");
			if ("draft".equals(type)) {
				send_topic_input.setText(bundle.getString("title"));
				send_content_input.setText(bundle.getString("content"));
				draftId = bundle.getString("objectid");
				receiverId = bundle.getString("receiverid");
				receive_person_input.setText(bundle.getString("receiver"));
			}
		}

		// Later code reads this fragment's isSending, selectedDataList and videoPath, and calls
		// compressImage on it.
		selectFragment = SelectImageOrVideoFragment.newInstance(true, true, true);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectFragment).commit();

		person_plus = (ImageButton) findViewById(R.id.person_plus);
		attach_button = (ImageButton) findViewById(R.id.attach_button);
		attach_button.setVisibility(View.GONE);
		send_topic_input.setOnClickListener(this);
		send_content_input.setOnClickListener(this);
		person_plus.setOnClickListener(this);
		attach_button.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sender name is refreshed on every resume from the stored user.
		send_person_input.setText(userBean.getUsername());
		// onActivityResult runs before onResume, so a recipient chosen in the picker has already
		// set receiverId and is not overwritten here.
		if (receiverId == null) {
			receive_person_input.setText("");
			SendInfo sendInfo = SystemTool.getSendInfo(context);
			receive_person_input.setText(sendInfo.getReceiverName());
			receiverId = sendInfo.getReceiverId();
		}
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Resets the stored send info to empty strings once the screen is gone.
		SystemTool.saveSendInfo(context, "", "");
		ExitApplication.getInstance().finishActivity(this);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	// 点击返回退出当前Activity
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 返回键判断退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always opens the save sheet instead of closing the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showIOSSavePopWindow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// While a request or upload is running, every click only shows the loading toast.
		if (selectFragment.isSending) {
			ToastUtil.showToast(context, getString(R.string.text_loading_upload));
		} else {
			switch (v.getId()) {
				case R.id.nav_left:
					SystemTool.hideKeyboard(v);
					showIOSSavePopWindow();
					break;
				case R.id.tv_right:
					title = send_topic_input.getText().toString();
					// Only content is trimmed, so a title made only of spaces passes the empty
					// check; the draft path trims neither.
					content = send_content_input.getText().toString().trim();
					// Sending always uses type "1" and opens the first tab, even after a failed draft save.
					type = "1";
					inedx = 1;
					if ("".equals(title)) {
						ToastUtil.showToast(context, "主题不能为空");
						break;
					}
					if ("".equals(content)) {
						ToastUtil.showToast(context, "内容不能为空");
						break;
					}
					// Stored in mDialog so that handler can dismiss it later.
					mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					selectFragment.isSending = true;
					new MyThread(type).start();
					break;
				case R.id.person_plus:
					// The picker is expected to return recipient ids in "str1" and names in
					// "str2".
					Intent intent = new Intent(context, ServiceNoticeWritesPersonsActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("method", "deptlist.json");
					intent.putExtra("nextmethod", "userlist.json");
					startActivityForResult(intent, PHOTO_UPLOAD);
					break;
				case R.id.attach_button:
					SystemTool.hideKeyboard(attach_button);
					if(selectFragment.isHidden()){
						getSupportFragmentManager().beginTransaction().show(selectFragment).commit();
					}else{
						getSupportFragmentManager().beginTransaction().hide(selectFragment).commit();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_UPLOAD && data != null) {
			// Missing extras become "", and resultCode is not checked, so any returned intent
			// updates the recipient.
			String str1 = data.getStringExtra("str1") == null ? "" : data.getStringExtra("str1");
			String str2 = data.getStringExtra("str2") == null ? "" : data.getStringExtra("str2");
			this.receiverId = str1;
			receive_person_input.setText(str2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 and replaces any existing file; exceptions are
	 * only printed.
	 */
	public void saveImage(Bitmap photo, File spath) {
		try {
		// 如果有目标文件，直接获得文件输出流对象
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spath, false));
		// 以指定的格式和压缩率将Bitmap对象压缩写入到指定的输出流当中。
		photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();//输出
		bos.close();//关闭
		} catch (Exception e) {
		e.printStackTrace();
		}
	}

	/**
	 * Cannot be dismissed by tapping outside. "Save draft" runs the same MyThread path with type
	 * "0" and tab 2, and "Don't save" just finishes.
	 */
	private void showIOSSavePopWindow() {

		ActionSheetDialog dialog = new ActionSheetDialog(context).builder().
				builder().setCancelable(false).
				setCanceledOnTouchOutside(false).
				addSheetItem("保存草稿", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								title = send_topic_input.getText().toString();
								content = send_content_input.getText().toString();
								type = "0";//保存草稿
								inedx = 2;
								mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading_save));
								selectFragment.isSending = true;
								new MyThread(type).start();
							}
						})
				.setCanceledOnTouchOutside(false).addSheetItem("不保存草稿", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								finish();
							}
						});
		dialog.show();
	}

	private class MyThread extends Thread {
		/**
		 * The mode is copied in at construction, so later changes to the activity's type field
		 * don't affect a request that is already running.
		 */
		private String type;

		public MyThread(String type) {
			this.type = type;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			super.run();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The hash is the lowercase MD5 of the key followed by Param1 to Param8 in order, so
			// any change to a param value or its order must also change this string. A null
			// receiverId adds the text "null", and notice_id is not hashed.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userBean.getUserid() + type + title + content + receiverId + receiveDeptId +
					receivePosiId + receiveJobId).toLowerCase());
			params.put("Param1", userBean.getUserid());
			params.put("Param2", type);//type 1发送 0保存为草稿
			params.put("Param3", title);//主题
			params.put("Param4", content);//内容
			params.put("Param5", receiverId);//接收人
			params.put("Param6", receiveDeptId);//接收部门
			params.put("Param7", receivePosiId);//接收岗位
			params.put("Param8", receiveJobId);//接收职位
			if (draftId != null) params.put("notice_id", draftId);//编辑的草稿
			Log.i("params", params + "'");
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + "postnotice.json", params, RequestJson.HttpMethod.POST);
				if (json != null) {
					json = json.trim();
					jsonObject = new JSONObject(json);
					JSONObject headObject = jsonObject.getJSONObject("head");
					Integer status = headObject.getInt("status");
					// The id is read before the status is checked, so a response without head.id
					// throws and is reported as JSON_DATA_ERR even when status is 0.
					objectId = jsonObject.getJSONObject("head").getString("id");
					// Status 0 is treated as success; any other value goes to the shared failure
					// branch.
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

	private class MyUploadThread extends Thread {
		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			super.run();
			FileUpload fileUpload;
			// A single endpoint is used for the whole batch: the video endpoint when videoPath is
			// non-empty, otherwise the attachment endpoint.
			if (!TextUtils.isEmpty(selectFragment.videoPath)) {
				fileUpload = new FileUpload(RequestJson.WEB_HOST3 + "uploadVideo.json");
			} else {
				fileUpload = new FileUpload(RequestJson.WEB_HOST + "uploadAttach.json");
			}
			for (String s : selectFragment.selectedDataList) {
				// The video file is sent as it is; every other selected path is compressed by the
				// fragment first.
				if (s.equals(selectFragment.videoPath)) {
					fileUpload.addFile(new File(s));
				} else {
					fileUpload.addFile(selectFragment.compressImage(s));
				}
			}
			try {
				Map<String, String> params = new HashMap<String, String>();
				MD5 md5 = new MD5();
				String param1 = userBean.getUserid();
				// This local type is fixed at "0" and is separate from the notice mode; it is
				// hashed together with the user id and objectId.
				String type = "0";
				params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + param1 + type + objectId).toLowerCase());
				params.put("Param1", param1);
				params.put("Param2",type);
				params.put("Param3", objectId);
				// An exception from upload sends code 2, which shows the attachment failure toast
				// before the screen closes.
				fileUpload.upload(params);
				handlerUpload.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				handlerUpload.sendEmptyMessage(2);
			}
		}
	}


}
