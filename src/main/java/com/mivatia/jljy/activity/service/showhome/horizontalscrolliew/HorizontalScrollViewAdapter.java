package com.mivatia.jljy.activity.service.showhome.horizontalscrolliew;

/**
 * HorizontalScrollViewLayout 的适配器（MeSuggestionActivity 只声明了这个类型的字段，没有建也没有调用）
 */
public class HorizontalScrollViewAdapter {
}
