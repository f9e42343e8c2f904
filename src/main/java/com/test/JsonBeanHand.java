/*
 * Same shape as JsonBean, but the head's key is id instead.
 */
package com.test;

/**
 * 发帖返回 {"head":{"id":"…"}}（Gson解析）
 */
public class JsonBeanHand {
	private Head head;

	public Head getHead() {
		return head;
	}

	public static class Head {
		private String id;

		public String getId() {
			return id;
		}
	}
}
