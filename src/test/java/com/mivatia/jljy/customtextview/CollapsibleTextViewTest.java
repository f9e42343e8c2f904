/*
 * Checks that CollapsibleTextView collapses text longer than six lines behind a 全文 toggle, and
 * that each click switches between full text (收起) and six lines.
 */
package com.mivatia.jljy.customtextview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollapsibleTextViewTest {

	@Test
	public void longTextShowsSixLinesAndTogglesFullText() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CollapsibleTextView view = new CollapsibleTextView(activity);
		activity.setContentView(view);
		// Eight lines is more than six, so the toggle must appear.
		view.setDesc("1\n2\n3\n4\n5\n6\n7\n8", view, TextView.BufferType.NORMAL);
		// Measuring and showing the toggle happen in a posted task, so the main looper is idled
		// after each change.
		shadowOf(Looper.getMainLooper()).idle();
		TextView content = (TextView) view.findViewById(R.id.tv_context);
		TextView spread = (TextView) view.findViewById(R.id.bt_spread);
		assertEquals(View.VISIBLE, spread.getVisibility());
		assertEquals("全文", spread.getText().toString());
		assertEquals(6, content.getMaxLines());

		spread.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收起", spread.getText().toString());
		// Expanded, the view has no line limit.
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());

		spread.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("全文", spread.getText().toString());
		assertEquals(6, content.getMaxLines());
	}
}
