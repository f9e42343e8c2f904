/*
 * Builds a map from bracketed names to drawable IDs by scanning R.drawable, then turns matching
 * codes in text into ImageSpans. The singleton holds the map. Until getFileText has run, the map
 * is empty and text comes back with no images.
 */
package com.mivatia.jljy.activity.face.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.mivatia.jljy.activity.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情：文字里的 [名称] 换成 drawable 里 emoji_名称 的图片
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;
	private Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * 读取表情列表
	 */
	public void getFileText(Context context) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// Reflects over the generated R.drawable fields. For example, emoji_smile gives the key
		// "[smile]", because substring(6) drops the "emoji_" prefix.
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().startsWith("emoji_")) {
				try {
					map.put("[" + field.getName().substring(6) + "]", field.getInt(null));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// The finished map replaces the old one in a single assignment.
		emojiMap = map;
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		// Matches brackets with no bracket inside, so in "[[smile]" only "[smile]" is a candidate.
		// Names missing from the map stay as text.
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(spannableString);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				// ImageSpan draws with the drawable's bounds, so they are set to its natural size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
