/*
 * A reply dialog whose send button shows a loading dialog and starts a background thread. That
 * thread posts the user id, the id from setObjId and the typed text to the server's reply
 * endpoint, signed with an MD5 of the key plus those three values. It reports back through
 * myReplyHandler with code 1 (status 0), 2 (other status) or 3 (exception). The handler passes
 * that code as text to the OnSureClickListener, closes both dialogs, then toasts the message.
 * objectid is read when send is tapped, so setObjId has to come before that.
 */
package com.mivatia.jljy.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PopWindowDialog extends Dialog {
	private Button reply_send;
	/**
	 * Loading dialog from CusDialogFactory, created again on each send click and dismissed by
	 * myReplyHandler.
	 */
	private Dialog mDialog = null;
	private Context context;
	private ImageView my_dialog_cancel;
	private EditText reply_msg;
	private String objectid;
	/**
	 * Leaves mListener unset; only the two-argument constructor supplies it, and myReplyHandler
	 * calls it on every result.
	 */
	public PopWindowDialog(Context context) {
		super(context, R.style.Alert_Dialog);
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	public PopWindowDialog(Context context, OnSureClickListener listener) {
		super(context, R.style.Alert_Dialog);
		mListener = listener;
		this.context = context;
		factory = LayoutInflater.from(context);
	}
	
	private LayoutInflater factory;
	/**
	 * Receives the worker's result on the thread that owns this Handler, where view work is
	 * allowed; msg.what is 1, 2 or 3 and msg.obj is the text to toast.
	 */
	private Handler myReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The listener gets the code as a string, e.g. what 1 becomes "1".
			mListener.getText(msg.what + "");
			mDialog.dismiss();
			PopWindowDialog.this.dismiss();
			// All three cases toast msg.obj the same way; the code itself only matters to the
			// listener.
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case 2:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case 3:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	public OnSureClickListener mListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setView must follow setContentView because it looks its views up in this layout.
		setContentView(factory.inflate(R.layout.pop_window_dialog, null));
		setView();
	}
	
	public void setObjId(String id){
		this.objectid = id;
	}

	private void setView() {
		reply_send = (Button) findViewById(R.id.reply_send);
		my_dialog_cancel = (ImageView) findViewById(R.id.my_login_cancel);
		reply_msg = (EditText) findViewById(R.id.reply_msg);
		reply_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is stored in mDialog before the thread starts so the handler
				// can dismiss it.
				mDialog = CusDialogFactory.showRequestDialog(context,
						context.getString(R.string.text_loading));
				UserBean userBean = SystemTool.getParam(context);
				// The user id, object id and text are captured here on the UI thread; the worker
				// only sees these copied strings.
				new MyThreadReply(userBean.getUserid(), objectid, reply_msg
						.getText().toString()).start();
			}
		});
		my_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopWindowDialog.this.dismiss();
			}
    	});
	}

	public interface OnSureClickListener {
		public void getText(String str);
	}

	// 服务器回复
	private class MyThreadReply extends Thread {
		private String content;
		private String userId;
		private String objectid;

		public MyThreadReply(String userId, String objectid, String content) {
			super();
			this.userId = userId;
			this.objectid = objectid;
			this.content = content;
		}

		public void run() {
			// The Message is taken up front so the finally block can send it whatever path the
			// request takes.
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The ApiKey is the lowercase MD5 of the shared key followed by userId, objectid and
			// content in that order; reordering the concatenation changes the signature.
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + this.userId + this.objectid
							+ this.content).toLowerCase());
			params.put("Param1", this.userId);
			params.put("Param2", this.objectid);
			params.put("Param3", this.content);
			String method="replyswsj.json";
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST+ method, params,RequestJson.HttpMethod.POST);
				if(jsonStr!=null){
					jsonStr = jsonStr.trim();
				}
				// A null or non-JSON reply throws here and lands in the catch as code 3.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");				
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				// Server status 0 maps to code 1 and any other status to code 2, both carrying the
				// head's msg text.
				if (status == 0) {
					mess.what = 1;
					mess.obj = Msg;
				} else {
					mess.what = 2;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				// Any failure, network or parsing, becomes code 3 with a fixed message.
				mess.what = 3;
				mess.obj ="服务端返回空值";
			} finally {
				// Sending in finally means each path, success or exception, reaches the handler,
				// which closes the dialogs.
				myReplyHandler.sendMessage(mess);
			}
		}
	}
}
