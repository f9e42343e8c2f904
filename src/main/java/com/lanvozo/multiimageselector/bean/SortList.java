/*
 * Sorts a list in place by calling a named public no-argument method on each element through
 * reflection and comparing the results as strings.
 */
package com.lanvozo.multiimageselector.bean;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按某个 get 方法的返回值（转成字符串）给列表排序，sort 为 "desc" 时倒序，否则正序
 */
public class SortList<E> {

	public void Sort(List<E> list, final String method, final String sort) {
		Collections.sort(list, new Comparator<E>() {
			@Override
			public int compare(E a, E b) {
				try {
					// Values compare as text, so 10 sorts before 9, and a null result becomes
					// "null".
					String va = String.valueOf(a.getClass().getMethod(method).invoke(a));
					String vb = String.valueOf(b.getClass().getMethod(method).invoke(b));
					return "desc".equals(sort) ? vb.compareTo(va) : va.compareTo(vb);
				} catch (Exception e) {
					// Any reflection failure aborts the whole sort, with the method name as the
					// message.
					throw new IllegalArgumentException(method, e);
				}
			}
		});
	}
}
