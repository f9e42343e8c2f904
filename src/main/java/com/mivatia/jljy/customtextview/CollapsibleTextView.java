/*
 * A LinearLayout holding a text view and a toggle label that cuts text longer than six lines to
 * six and lets the user switch between collapsed and full. setDesc sets the text and asks for
 * layout; onLayout, guarded by flag so it acts once per request, hides the toggle for short text
 * and otherwise posts InnerRunnable. The runnable reads and updates the state kept in coTextView:
 * 0 for no toggle, 1 for collapsed, 2 for expanded. A click sets isClicke and forces a new pass,
 * where the runnable turns 2 into 1 or 1 into 2.
 */
package com.mivatia.jljy.customtextview;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	/**
	 * 默认展示行数：6行
	 */
	private final static int DEFAULT_MAX_LINE_COUNT = 6;
	private final static int DEFAULT_SHOW_LINE_COUNT = 6;
	private final static int COLLAPSIBLE_STATE_NONE = 0;
	private final static int COLLAPSIBLE_STATE_SHRINKUP = 1;
	private final static int COLLAPSIBLE_STATE_SPREAD = 2;
	// 默认是非点击状态
	private boolean isClicke = false;
	/**
	 * The view whose nowType holds the state; setDesc supplies it, and every state read or write
	 * goes through it, so it may be this view or another one.
	 */
	private CollapsibleTextView coTextView ;
	/**
	 * 内容text
	 */
	private TextView tv_context;
	/**
	 * 展开与收起button
	 */
	private TextView bt_spread;
	// 展开还是收起状态码
	private int nowType;
	// 判断父视图onLayout循环
	private boolean flag;
	/**
	 * Counts setDesc calls; the runnable treats the first (value 1) as the initial display and
	 * later ones as rebinding.
	 */
	private int lookCount = 0;
	private String shrinkup = "收起";
	private String spread = "全文";
	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = inflate(context, R.layout.collapsible_textview, this);
		view.setPadding(0, -1, 0, 0);
		tv_context = (TextView) view.findViewById(R.id.tv_context);
		// No ellipsize: with it getLineCount stops at maxLines, and onLayout could no longer tell long text.
		bt_spread = (TextView) view.findViewById(R.id.bt_spread);
		bt_spread.setOnClickListener(this);
	}
	/**
	 * Clearing flag makes the next onLayout measure the new text again.
	 */
	public final void setDesc(CharSequence charSequence,CollapsibleTextView obj_co ,TextView.BufferType bufferType) {
		this.coTextView = obj_co;
		tv_context.setAutoLinkMask(Linkify.WEB_URLS);
		tv_context.setText(charSequence, bufferType);
		// Only the first call primes the state to 2 so the first runnable pass collapses long
		// text; later calls keep whatever coTextView holds.
		if (lookCount==0) {
			coTextView.setNowType(2);
		}
		lookCount++;
		flag = false;
		requestLayout();
	}
	@Override
	public void onClick(View view) {
		// Clearing flag lets the next onLayout post the runnable again, where isClicke selects the
		// toggle branch.
		flag = false;
		isClicke = true;
		requestLayout();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// getLineCount is only meaningful after layout, so the check runs here; flag stops the
		// maxLines and visibility changes, which request layout again, from repeating.
		if (!flag) {
			flag = true;
			if (tv_context.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
				bt_spread.setVisibility(View.GONE);
				// Text reaching this branch has at most six lines, so a limit of seven does not
				// cut it.
				tv_context.setMaxLines(DEFAULT_SHOW_LINE_COUNT +1);
				coTextView.setNowType(COLLAPSIBLE_STATE_NONE);
			} else{//大于6行  开始判断
				// Posting defers the maxLines and toggle changes until after this layout pass has
				// finished.
				post(new InnerRunnable());
			}
		}
	}
	public int getNowType() {
		return nowType;
	}
	public void setNowType(int nowType) {
		this.nowType = nowType;
	}
	class InnerRunnable implements Runnable {

		@Override
		public void run() {
			// First display, e.g. a 10-line text after the first setDesc: state 2 gives maxLines
			// 6, the toggle shows the expand label and the state becomes 1; a state of 1 instead
			// expands and records 2.
			if (isClicke ==false && lookCount==1) {//获取首次状态
				Log.i("lookCount", (String)(tv_context.getText().toString().substring(0, tv_context.getText().toString().length()>10?10:tv_context.getText().toString().length()))+" lookCount "+lookCount+" 行数"+tv_context.getLineCount()+" 点击"+isClicke+" flag"+isClicke+" "+" 状态"+coTextView.getNowType());
				int zType = COLLAPSIBLE_STATE_NONE;
				if (coTextView.getNowType()==2) {
					tv_context.setMaxLines(DEFAULT_SHOW_LINE_COUNT);
					bt_spread.setVisibility(View.VISIBLE);
					bt_spread.setText(spread);
					zType = coTextView.COLLAPSIBLE_STATE_SHRINKUP;
				}else if (coTextView.getNowType()==coTextView.COLLAPSIBLE_STATE_SHRINKUP) {
					tv_context.setMaxLines(Integer.MAX_VALUE);
					bt_spread.setVisibility(View.VISIBLE);
					bt_spread.setText(shrinkup);
					zType = coTextView.COLLAPSIBLE_STATE_SPREAD;
				}
				// If the state was neither 1 nor 2, it becomes 0 without touching the views.
				coTextView.setNowType(zType);
				
			}else if(isClicke){//点击按钮 执行收起全文循环操作
				isClicke = false;
 				//收起
				if (coTextView.getNowType()==2) {
					tv_context.setMaxLines(DEFAULT_SHOW_LINE_COUNT);
					bt_spread.setVisibility(View.VISIBLE);
					bt_spread.setText(spread);
					coTextView.setNowType(coTextView.COLLAPSIBLE_STATE_SHRINKUP);
				}else if (coTextView.getNowType()==1) {//展开全文
					tv_context.setMaxLines(Integer.MAX_VALUE);
					bt_spread.setVisibility(View.VISIBLE);
					bt_spread.setText(shrinkup);
					coTextView.setNowType(coTextView.COLLAPSIBLE_STATE_SPREAD);
				}
			}else if(isClicke ==false && lookCount!=1){//非点击其他circle的显示状态
				if (tv_context.getLineCount() > DEFAULT_MAX_LINE_COUNT) {
					tv_context.setMaxLines(DEFAULT_SHOW_LINE_COUNT);
					bt_spread.setVisibility(View.VISIBLE);
					bt_spread.setText(spread);
					coTextView.setNowType(coTextView.COLLAPSIBLE_STATE_SHRINKUP);
				}else{
					tv_context.setMaxLines(Integer.MAX_VALUE);
					bt_spread.setVisibility(View.VISIBLE);
					bt_spread.setText(shrinkup);
					coTextView.setNowType(coTextView.COLLAPSIBLE_STATE_SPREAD);
				}
			}
			
		}
	}
}
