/*
 * HorizontalScrollView subclass that adds nothing beyond the constructor that XML inflation uses.
 */
package com.mivatia.jljy.activity.service.showhome.horizontalscrolliew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的容器（MeSuggestionActivity 只声明了这个类型的字段，没有用到）
 */
public class HorizontalScrollViewLayout extends HorizontalScrollView {

	public HorizontalScrollViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
