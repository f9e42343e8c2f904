/*
 * Holds head.object_id from a post reply; fields absent from the JSON stay null.
 */
package com.test;

/**
 * 发帖返回 {"head":{"object_id":"…"}}（Gson解析）
 */
public class JsonBean {
	private Head head;

	public Head getHead() {
		return head;
	}

	public static class Head {
		private String object_id;

		public String getObject_id() {
			return object_id;
		}
	}
}
