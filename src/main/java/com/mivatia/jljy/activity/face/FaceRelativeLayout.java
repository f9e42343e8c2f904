/*
 * Plain RelativeLayout that can be built from XML through its two-argument constructor and adds
 * only hideFaceView.
 */
package com.mivatia.jljy.activity.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 回复输入栏的容器。返回键先问 hideFaceView：表情面板开着就收起并返回 true。
 * 这个版本的输入栏不带表情面板，所以总是返回 false，返回键按默认处理。
 */
public class FaceRelativeLayout extends RelativeLayout {

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean hideFaceView() {
		return false;
	}
}
