/*
 * One tree node with links to its parent and children. Its expand and check states cascade
 * downwards. Level and visibility are worked out on each call by walking up the parent links, so
 * they always follow the current tree.
 */
package com.mivatia.jljy.customtreeview.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点：id、父节点 id（pId，0 为根）、名称、desc（单位 oid 或人员 userid）
 */
public class Node {
	private int id;
	private int pId;
	private String name;
	private String desc;
	private boolean isExpand = false;
	private boolean isChecked = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, String desc) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.desc = desc;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildrenNodes() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 层级，根为 0
	 */
	public int getLevel() {
		// Counts parent links; a child of a root child is level 2. The depth is recalculated on
		// each call.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 收起时连同下面各层一起收起
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Only collapsing cascades; expanding opens just this node, and its children keep their
		// collapsed state.
		if (!isExpand) {
			for (Node node : children) {
				node.setExpand(false);
			}
		}
	}

	/**
	 * 上面各层都展开时才显示
	 */
	public boolean isParentExpand() {
		// Visible only when every ancestor up to the root is expanded; roots are always visible.
		return parent == null || (parent.isExpand() && parent.isParentExpand());
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * 勾选或取消时连同下面各层一起
	 */
	public void setChecked(boolean isChecked) {
		// Cascades down in both directions; the parent's check state is not updated.
		this.isChecked = isChecked;
		for (Node node : children) {
			node.setChecked(isChecked);
		}
	}
}
