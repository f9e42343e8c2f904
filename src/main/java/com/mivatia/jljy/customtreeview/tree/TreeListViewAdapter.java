/*
 * Abstract list adapter over a tree built by TreeHelper. It keeps every node in mAllNodes and
 * rebuilds mNodes, the visible subset, after each expand or collapse. It takes over the ListView's
 * item clicks and routes each tap through expandOrCollapse and then
 * OnTreeNodeClickListener.onClick. Check changes come from subclasses through setChecked, which
 * reports every checked node, hidden or shown. Subclasses supply the row view; this class adds the
 * indentation.
 */
package com.mivatia.jljy.customtreeview.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的适配器：点一行展开或收起它的下一层，并回调 onClick；
 * 勾选框（isHide 为 true 时隐藏）变化时回调 onCheckChange，带上全部已勾选的节点。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/** 全部节点，按树排好 */
	protected List<Node> mAllNodes;
	/** 显示的节点 */
	protected List<Node> mNodes;
	protected boolean isHide;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);

		void onCheckChange(Node node, int position, List<Node> checkedNodes);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		this.isHide = isHide;
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);
		// Replaces any item click listener already set on the ListView.
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Expanding or collapsing a row changes only rows below it, so position still
				// points at the same node for the callback.
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(mNodes.get(position), position);
				}
			}
		});
	}

	/**
	 * 展开或收起一行；叶子不动
	 */
	public void expandOrCollapse(int position) {
		Node n = mNodes.get(position);
		// Leaves are ignored, so tapping one only reaches the callback.
		if (n != null && !n.isLeaf()) {
			n.setExpand(!n.isExpand());
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	/**
	 * 勾选或取消一行（连同它下面各层）
	 */
	protected void setChecked(Node node, int position, boolean checked) {
		node.setChecked(checked);
		notifyDataSetChanged();
		if (onTreeNodeClickListener != null) {
			List<Node> checkedNodes = new ArrayList<Node>();
			// Scans all nodes, so checked nodes inside collapsed branches are still reported.
			for (Node n : mAllNodes) {
				if (n.isChecked()) {
					checkedNodes.add(n);
				}
			}
			onTreeNodeClickListener.onCheckChange(node, position, checkedNodes);
		}
	}

	/**
	 * 显示或隐藏勾选框
	 */
	public void updateView(boolean isHide) {
		this.isHide = isHide;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
