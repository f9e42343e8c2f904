/*
 * Checks MyTreeListViewAdapter on a three-level tree of a unit, two groups and one person under
 * each group. Item clicks expand and collapse nodes and report name@position to the listener.
 * Checking a group's box checks the people under it, and the listener is passed the full list of
 * checked nodes.
 */
package com.mivatia.jljy.customtreeview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.customtreeview.bean.MyNodeBean;
import com.mivatia.jljy.customtreeview.tree.Node;
import com.mivatia.jljy.customtreeview.tree.TreeListViewAdapter.OnTreeNodeClickListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTreeListViewAdapterTest {

	private static MyNodeBean bean(int id, int pid, String name, String desc) {
		// Nodes link by pid; pid 0 marks the root.
		MyNodeBean b = new MyNodeBean();
		b.setId(id);
		b.setPid(pid);
		b.setName(name);
		b.setDesc(desc);
		return b;
	}

	/** 与选择收件人的页面一样：单位，其下警员、家属两组，组下是人 */
	@Test
	public void rowsExpandCollapseAndCheckingAGroupChecksItsPeople() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ListView treeLv = new ListView(activity);
		List<MyNodeBean> datas = new ArrayList<MyNodeBean>();
		datas.add(bean(1, 0, "政治部", "11"));
		datas.add(bean(2, 1, "警员", "警员"));
		datas.add(bean(3, 1, "家属", "家属"));
		datas.add(bean(4, 2, "张三", "u4"));
		datas.add(bean(5, 3, "李四(张三的家属)", "u5"));
		MyTreeListViewAdapter<MyNodeBean> adapter = new MyTreeListViewAdapter<MyNodeBean>(treeLv, activity, datas, 1, false);
		final List<String> clicked = new ArrayList<String>();
		final List<Node> checked = new ArrayList<Node>();
		adapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
			public void onClick(Node node, int position) {
				clicked.add(node.getName() + "@" + position);
			}

			public void onCheckChange(Node node, int position, List<Node> checkedNodes) {
				checked.clear();
				checked.addAll(checkedNodes);
			}
		});
		treeLv.setAdapter(adapter);
		// 第一层展开：单位、警员、家属
		assertEquals(3, adapter.getCount());
		// Expanding 警员 at row 1 adds 张三 at row 2, giving 4 rows.
		treeLv.performItemClick(null, 1, 1);
		assertEquals(4, adapter.getCount());
		assertEquals("张三", ((Node) adapter.getItem(2)).getName());
		// Collapsing the root hides everything beneath it, leaving 1 row.
		treeLv.performItemClick(null, 0, 0);
		assertEquals(1, adapter.getCount());
		treeLv.performItemClick(null, 0, 0);
		// Re-expanding shows only the first level again, 3 rows, because 警员's expansion is not
		// kept.
		assertEquals(3, adapter.getCount());
		// Every click is reported with its position, in the order the clicks were made.
		assertEquals("[警员@1, 政治部@0, 政治部@0]", clicked.toString());

		((CheckBox) adapter.getView(1, null, treeLv).findViewById(R.id.tree_item_check)).performClick();
		// Checking 警员 checks it and its only child 张三, so 2 nodes are checked, with the leaf
		// second.
		assertEquals(2, checked.size());
		assertEquals("张三", checked.get(1).getName());
		assertEquals(true, checked.get(1).isLeaf());
	}
}
