/*
 * Centred alert dialog built in steps. builder() inflates the layout and hides the title, message
 * and both buttons. Each setter then fills in one part and shows it, so only the parts set are
 * visible. A button tap runs its listener and then closes the dialog.
 */
package com.mivatia.jljy.custom.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;

/**
 * iOS 风格的提示框：标题、内容和一到两个按钮，点按钮先回调再关闭
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Must run before any setter, since they all use the views and dialog created here.
	 */
	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		txt_title.setVisibility(View.GONE);
		txt_msg.setVisibility(View.GONE);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		return this;
	}

	/**
	 * Each setter returns this so calls can be chained after builder().
	 */
	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		return setButton(btn_neg, text, listener);
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		return setButton(btn_pos, text, listener);
	}

	/**
	 * Shared by both button setters; calling one twice replaces the text and listener on the same
	 * button.
	 */
	private AlertDialog setButton(Button button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissed after the listener, so the listener runs while the dialog is still
				// showing.
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
