/*
 * Lets the user either publish a topic (flag 0) or send a consultation to the expert named by
 * expertId (flag 1); onCreate shapes the form for the chosen mode. In topic mode a background
 * Runnable loads the topic types into lst, and the type field shows them as a context menu; the
 * chosen type is also saved through SystemTool and read back in onResume. The publish button
 * starts MyThread, which posts the form and reports to handler by message code; for topics,
 * handler then uploads the fragment's selected files under the returned object_id and reports to
 * uploadHandler. The fragment's isSending flag blocks every click while either request runs.
 */
package com.mivatia.jljy.activity.service.expert;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.SelectImageOrVideoFragment;
import com.mivatia.jljy.activity.upload.FileUpload;
import com.mivatia.jljy.model.SendInfo;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServicePublishTalkWriteActivity extends FragmentActivity implements View.OnClickListener {

	// 页面控件声明
	private TextView tv_header, tv_right;
	private Button nav_left;
	private LinearLayout layout;
	private View type_view, check_view;
	private ImageButton attach_button;
	private EditText title_input;
	private EditText content_input;
	private TextView type_input;
	private CheckBox talkCheck;

	/**
	 * Progress dialog shown while a request runs; both handlers dismiss it without a null check,
	 * which holds because they only receive messages after onClick or handler has shown one.
	 */
	private Dialog mDialog = null;

	// 判断处理数据标记
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	/**
	 * Used only as the request code checked in onActivityResult, not as a handler message code.
	 */
	private static final int PHOTO_UPLOAD = 5;

	private Context context;
	private SelectImageOrVideoFragment selectFragment;

	private UserBean userBean;

	/**
	 * 0 means topic, 1 means consultation; any other value sets up neither mode, and MyThread then
	 * parses an empty response, which throws and ends in JSON_DATA_ERR.
	 */
	private int flag;
	private String expertId;

	private String title;
	private String content;
	/**
	 * Topic type id, null until onResume restores a saved one or the user picks from the menu.
	 */
	private String type;
	/**
	 * Set by MyThread from the response head and used as Param3 of the attachment upload, tying
	 * the files to the new post.
	 */
	private String object_id;

	private JSONObject jsonObject;

	/**
	 * Replaced as a whole by the type-list Runnable; it stays empty if that request fails, so
	 * tapping the type field then does nothing.
	 */
	private List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expert_write);
		context = this;

		ExitApplication.getInstance().addActivity(this);

		userBean = SystemTool.getParam(context);

		// The intent must carry extras; a missing "flag" reads as 0, which selects topic mode.
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		expertId = bundle.getString("expertId");

		tv_header = (TextView) findViewById(R.id.tv_header);
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		layout = (LinearLayout) findViewById(R.id.layout);
		type_view = findViewById(R.id.type_view);
		check_view = findViewById(R.id.check_view);
		talkCheck = (CheckBox) findViewById(R.id.talk_hidden_check);
		title_input = (EditText) findViewById(R.id.title_input);
		type_input = (TextView) findViewById(R.id.type_input);
		content_input = (EditText) findViewById(R.id.content_input);
		// Needed so openContextMenu in onClick can show the menu built in onCreateContextMenu.
		registerForContextMenu(type_input);

		// The fragment owns file picking; its selectedDataList, videoPath and isSending fields are
		// read and written directly here.
		selectFragment = SelectImageOrVideoFragment.newInstance(true, true,
				true);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, selectFragment).commit();

		attach_button = (ImageButton) findViewById(R.id.attach_button);
		type_input.setOnClickListener(this);
		content_input.setOnClickListener(this);
		attach_button.setOnClickListener(this);

		// Each mode removes the other mode's row from the layout; consultation mode also hides the
		// attachment fragment, since only topics upload files.
		if (flag == 0) {
			new Thread(runnable).start();
			type_view.setVisibility(View.VISIBLE);
			layout.removeView(check_view);
			tv_header.setText("发布话题");
			tv_right.setText("发布");
		} else if (1 == flag) {
			check_view.setVisibility(View.VISIBLE);
			getSupportFragmentManager().beginTransaction()
					.hide(selectFragment).commit();
			layout.removeView(type_view);
			tv_header.setText("发起咨询");
			tv_right.setText("发布");
			title_input.setHint("请输入咨询的题目");
			content_input.setHint("请输入咨询内容");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only fills the type when none is set, so a menu choice made earlier is not overwritten
		// by the saved value.
		if (type == null) {
			SendInfo sendInfo = SystemTool.getHomeInfo(context);
			type_input.setText(sendInfo.getReceiverName());
			type = sendInfo.getReceiverId();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Overwrites the saved type so a later instance does not start with this screen's choice.
		SystemTool.saveHomeInfo(context, "", "");
		ExitApplication.getInstance().finishActivity(this);
	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		// While a post or upload runs, every button, including back in the header, only shows a
		// toast.
		if (selectFragment.isSending) {
			ToastUtil.showToast(context, getString(R.string.text_loading_upload));
			return;
		}
		switch (v.getId()) {
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.tv_right:
			title = title_input.getText().toString();
			content = content_input.getText().toString();
			// Only a literally empty string is refused; whitespace-only text is sent.
			if ("".equals(title)) {
				ToastUtil.showToast(context, "请输入标题");
			} else if ("".equals(content)) {
				ToastUtil.showToast(context, "内容不能为空");
			} else {
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				// Set before the thread starts so a second tap cannot start a second post.
				selectFragment.isSending = true;
				new MyThread().start();
			}
			break;
		case R.id.type_input:
			if (lst.size() > 0) {
				openContextMenu(v);
			}
			break;
		case R.id.attach_button:
			SystemTool.hideKeyboard(attach_button);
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked; any returned data with this request code fills the title.
		if (requestCode == PHOTO_UPLOAD) {
			if (data != null) {
				Bundle bundle1 = data.getExtras();
				String objectid = bundle1.getString("objectid");
				String objectname = bundle1.getString("objectname");
				title_input.setText(objectname);
				Toast.makeText(context, objectid + " " + objectname,
						Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("选择类型");
		// Each item id is the list index, which onContextItemSelected uses to find the type id.
		for (int i = 0; i < lst.size(); i++) {
			menu.add(0, i, 0, lst.get(i).getTitle());
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Assumes lst has not been replaced since the menu was built, as the index comes from that
		// list.
		String t_id = lst.get(item.getItemId()).getT_id();
		type = t_id;
		type_input.setText(item.getTitle());
		SystemTool.saveHomeInfo(context, type, item.getTitle().toString());
		return super.onContextItemSelected(item);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Every outcome first closes the dialog shown before MyThread started.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				// A posted topic still needs its attachments, so a second request starts; it runs
				// even when no file is selected.
				if (flag == 0) {
						
					mDialog = CusDialogFactory.showRequestDialog(context,
							getString(R.string.text_loading_upload));
					
					selectFragment.isSending = true;
					new Thread() {
						public void run() {
							FileUpload upload = new FileUpload(
									RequestJson.WEB_HOST
											+ "uploadAttach.json");
							// A chosen video switches the whole upload to the video endpoint;
							// otherwise files go to the attachment endpoint.
							if (!TextUtils.isEmpty(selectFragment.videoPath)) { // 上传视频
								upload = new FileUpload(RequestJson.WEB_HOST3
										+ "uploadVideo.json");
							}
							for (String imagepath : selectFragment.selectedDataList) {
								// The video file is sent unchanged; every other path is replaced
								// by the fragment's compressed copy.
								if (imagepath
										.equals(selectFragment.videoPath)) {
									upload.addFile(new File(imagepath));
								} else {
									upload.addFile(selectFragment
											.compressImage(imagepath));
								}
							}
							try {
								Map<String, String> params = new HashMap<String, String>();
								MD5 md5 = new MD5();
								String sourceType = "5";
								String userId = userBean.getUserid();
								// As in every request here, ApiKey is the lowercase MD5 of the
								// shared key followed by the parameter values in the same order
								// they are sent.
								params.put("ApiKey", md5.getMD5ofStr(
										RequestJson.ApiKey + userId + sourceType
												+ object_id).toLowerCase());	
								params.put("Param1", userId);
								params.put("Param2", sourceType);
								params.put("Param3", object_id);
								upload.upload(params);
								uploadHandler.sendEmptyMessage(SUCCESS);
							} catch (Exception e) {
								e.printStackTrace();
								uploadHandler.sendEmptyMessage(FAILED);
							}
						}
					}.start();
					
				} else {
					selectFragment.isSending = false;
					ToastUtil.showToast(context, "提交成功");
					SystemTool.setCurrentTab(context, 2);
					Intent intent = new Intent();
					intent.putExtra("flag", true);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
			// All failure codes share one path: sending is re-enabled and the form stays open, so
			// the user can submit again.
			case JSON_DATA_ERR:
				selectFragment.isSending = false;
				ToastUtil.showToast(context, "提交失败");
				break;
			}
		};
	};
	/**
	 * Closes the screen whatever the upload result, because the post itself already exists; only
	 * success sets RESULT_OK.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mDialog.dismiss();
			selectFragment.isSending = false;
			switch (msg.what) {
			case SUCCESS:
				setResult(Activity.RESULT_OK, getIntent()
						.putExtra("flag", true));
				ToastUtil.showToast(context, "提交成功");
				break;
			case FAILED:
				ToastUtil.showToast(context, "附件上传失败");
				break;
			default:
				break;
			}
			finish();
		};
	};

	/**
	 * Sends the form for the current mode, then maps the result to a handler message: head status
	 * 0 gives SUCCESS, another status JSON_DATA_ERR, a null response FAILED_NO_DATA, and any
	 * exception, including a parse error, JSON_DATA_ERR. FAILED is never sent from here.
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			String jsonStr = "";

			try {
				if (flag == 0) { // 发布话题
					params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey
							+ userBean.getUserid() + type + title + content)
							.toLowerCase());
					params.put("Param1", userBean.getUserid());
					params.put("Param2", type);
					params.put("Param3", title);
					params.put("Param4", content);
					Log.i("params", params + "'");
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
							+ "post_ht.json", params, RequestJson.HttpMethod.POST);

				} else if (1 == flag) {
					// The checkbox becomes "1" or "0" and is signed last; Param5 is sent empty and
					// left out of the signature.
					String talk = null;
					if (talkCheck.isChecked()) {
						talk = "1";
					} else {
						talk = "0";
					}
					params.put(
							"ApiKey",
							md5.getMD5ofStr(
									RequestJson.ApiKey + userBean.getUserid()
											+ expertId + title + content + talk)
									.toLowerCase());
					params.put("Param1", userBean.getUserid());
					params.put("Param2", expertId);
					params.put("Param3", title);
					params.put("Param4", content);
					params.put("Param5", "");
					params.put("Param6", talk);
					Log.i("params", params + "'");
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
							+ "post_consult.json", params, RequestJson.HttpMethod.POST);
				}
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					// optInt reads a missing status as 0, which this code counts as success.
					Integer status = jsonObject.getJSONObject("head").optInt(
							"status");					
					// Read before the status is checked, so it is also set on a failed post.
					object_id = jsonObject.getJSONObject("head").optString("object_id");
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

	/**
	 * Loads the first page of up to 100 types, newest first; this signature covers only the shared
	 * key and user id. getInt throws when status is missing, and the catch then leaves lst as it
	 * was.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			String userId = userBean.getUserid();
			String md5Str = md5.getMD5ofStr(RequestJson.ApiKey + userId)
					.toLowerCase();

			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5Str);
			params.put("Param1", userId);
			params.put("page", "1");
			params.put("rows", "100");
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "");

			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
						+ "zxzjht_type_list.json", params, RequestJson.HttpMethod.POST);

				// In either mode the same request is sent a second time, and its response replaces
				// the first one.
				if (flag == 0) {
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
							+ "zxzjht_type_list.json", params, RequestJson.HttpMethod.POST);
				} else if (1 == flag) {
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
							+ "zxzjht_type_list.json", params, RequestJson.HttpMethod.POST);
				}
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// No view refresh is needed because the menu is built from lst each time
						// it opens.
						lst = wob.wrapDataShowHomeType(jsonStr);
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
