/*
 * Binds each visible tree node to a row holding an expand marker, a checkbox and a name. Checkbox
 * taps go to the base adapter's setChecked, which cascades to the node's descendants and reports
 * every checked node.
 */
package com.mivatia.jljy.customtreeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.customtreeview.tree.Node;
import com.mivatia.jljy.customtreeview.tree.TreeListViewAdapter;

import java.util.List;

/**
 * 选择收件人的树：每行是展开标记（+ 收起、- 展开）、勾选框、名称
 */
public class MyTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

	public MyTreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel, isHide);
	}

	@Override
	public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_treeview_item, parent, false);
		}
		TextView icon = (TextView) convertView.findViewById(R.id.tree_item_icon);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.tree_item_check);
		TextView label = (TextView) convertView.findViewById(R.id.tree_item_label);
		// Leaves get no marker; a parent shows "-" when expanded and "+" when collapsed.
		icon.setText(node.isLeaf() ? "" : (node.isExpand() ? "-" : "+"));
		check.setVisibility(isHide ? View.GONE : View.VISIBLE);
		check.setChecked(node.isChecked());
		// Re-set on every bind because recycled rows would otherwise act on the node they showed
		// before.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the checkbox after the tap has toggled it, so this is the new state.
				setChecked(node, position, check.isChecked());
			}
		});
		label.setText(node.getName());
		return convertView;
	}
}
