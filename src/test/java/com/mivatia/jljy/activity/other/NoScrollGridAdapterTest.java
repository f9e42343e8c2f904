/*
 * Checks that NoScrollGridAdapter picks its cell layout by how many attachments it holds. With one
 * attachment, getView returns a RelativeLayout whose iv_image width equals
 * SystemTool.getWidthAndHeight for the type passed to the adapter. With several, it returns a cell
 * that is not a RelativeLayout and whose image width differs from that value.
 */
package com.mivatia.jljy.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoScrollGridAdapterTest {

	/**
	 * Builds n attachments with distinct content URLs "upload/0.jpg", "upload/1.jpg" and so on; n
	 * of 0 gives an empty list.
	 */
	private static List<AttachBean> attachments(int n) {
		List<AttachBean> list = new ArrayList<AttachBean>();
		for (int i = 0; i < n; i++) {
			AttachBean bean = new AttachBean();
			bean.setContent_url("upload/" + i + ".jpg");
			list.add(bean);
		}
		return list;
	}

	/** 一张图用大图布局（边长按类型算），多张用九宫格的小图布局 */
	@Test
	public void oneImageGetsTheLargeLayoutManyGetTheGridCell() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Both getView calls below get this same real grid as their parent.
		NoScrollGridView grid = new NoScrollGridView(activity, null);

		View one = new NoScrollGridAdapter(activity, attachments(1), 1).getView(0, null, grid);
		assertTrue(one instanceof RelativeLayout);
		assertEquals(SystemTool.getWidthAndHeight(activity, 1), one.findViewById(R.id.iv_image).getLayoutParams().width);

		// Asks for the last of three cells (position 2), so the many-picture layout is checked
		// away from the first position.
		View many = new NoScrollGridAdapter(activity, attachments(3), 1).getView(2, null, grid);
		assertFalse(many instanceof RelativeLayout);
		assertTrue(many.findViewById(R.id.iv_image).getLayoutParams().width != SystemTool.getWidthAndHeight(activity, 1));
	}
}
