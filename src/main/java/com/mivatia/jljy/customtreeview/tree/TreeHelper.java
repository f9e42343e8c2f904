/*
 * Turns any data list into linked Nodes. Field values are read by reflection, each node is
 * attached to the first other node whose id equals its pId, and the result is emitted depth first
 * with roots in input order. filterVisibleNode then narrows that list to the rows whose ancestors
 * are all expanded.
 */
package com.mivatia.jljy.customtreeview.tree;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 把数据列表转成按树排好序的节点列表
 */
public class TreeHelper {

	/**
	 * 数据类的字段 id、pid（int）和 name、desc（String）成为节点的内容；
	 * 父节点找不到的当作根。返回先根后子、深度优先的顺序。
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			int id = 0;
			int pId = 0;
			String name = null;
			String desc = null;
			// Only fields declared on the data class itself are read, not inherited ones. Missing
			// fields leave id and pId 0 and name and desc null. A field named id or pid that is
			// not int-compatible makes getInt throw.
			for (Field f : t.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if ("id".equals(f.getName())) {
					id = f.getInt(t);
				} else if ("pid".equals(f.getName())) {
					pId = f.getInt(t);
				} else if ("name".equals(f.getName())) {
					name = (String) f.get(t);
				} else if ("desc".equals(f.getName())) {
					desc = (String) f.get(t);
				}
			}
			nodes.add(new Node(id, pId, name, desc));
		}
		// Compares every pair, so work grows with the square of the list size. With duplicate ids,
		// the first in the list becomes the parent; a node whose pId matches no other id stays a
		// root.
		for (Node n : nodes) {
			for (Node m : nodes) {
				if (m != n && m.getId() == n.getpId()) {
					n.setParent(m);
					m.getChildrenNodes().add(n);
					break;
				}
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes) {
			if (n.isRoot()) {
				// Each root is followed by its whole subtree, giving a parent-before-children
				// order.
				addNode(result, n, defaultExpandLevel);
			}
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
		result.add(node);
		// A defaultExpandLevel of 1 expands roots only (level 0 < 1). Zero leaves everything
		// collapsed.
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildrenNodes()) {
			addNode(result, child, defaultExpandLevel);
		}
	}

	/**
	 * 只留下上层都展开的节点
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// Keeps the depth-first order, so the visible rows stay in tree order.
			if (node.isParentExpand()) {
				result.add(node);
			}
		}
		return result;
	}
}
