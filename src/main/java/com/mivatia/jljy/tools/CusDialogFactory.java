package com.mivatia.jljy.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;

/**
 * 请求时的等待对话框
 */
public class CusDialogFactory {

	public static Dialog showRequestDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_request, null);
		((TextView) view.findViewById(R.id.tv_request_msg)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
