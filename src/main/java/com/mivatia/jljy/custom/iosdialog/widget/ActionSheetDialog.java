/*
 * Bottom action sheet built in steps. Call builder() first, because it creates the dialog and
 * views that every later method uses. Items gathered by addSheetItem are turned into rows only in
 * show(). A row tap closes the sheet and then calls its listener with a 1-based index, while the
 * cancel row just closes it.
 */
package com.mivatia.jljy.custom.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS 风格的底部选择框：一列选项加“取消”，点选项先关闭再回调（which 从1开始）
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private TextView txt_cancel;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so calls can chain. setCancelable, setCanceledOnTouchOutside and show fail with
	 * a null dialog if this has not run first.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Pinned to the bottom edge at full width, with height following the number of rows.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		// Items keep insertion order, which decides both row order and the index passed to the
		// listener.
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Cleared first so calling show() again rebuilds the rows instead of adding duplicates.
		lLayout_content.removeAllViews();
		for (int i = 0; i < sheetItemList.size(); i++) {
			// 1-based, so the first item reports which = 1 and the third reports 3.
			final int index = i + 1;
			final SheetItem sheetItem = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// 48 dp turned into pixels; at density 2.0 that is 96 px.
			textView.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
			// The enum holds a hex colour string such as #037BFF, which parseColor turns into an
			// int.
			textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the callback, so a listener that opens another
					// dialog does not stack it under this one.
					dialog.dismiss();
					sheetItem.itemClickListener.onClick(index);
				}
			});
			lLayout_content.addView(textView);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * Blue is the only colour defined.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
