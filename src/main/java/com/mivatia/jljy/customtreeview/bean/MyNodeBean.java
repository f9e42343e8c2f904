/*
 * One row of data for the tree. TreeHelper reads the fields id, pid, name and desc by reflection
 * using those exact names, so renaming them or changing their types breaks tree building.
 */
package com.mivatia.jljy.customtreeview.bean;

/**
 * 机构树的一个节点：id、父节点 pid、名称 name，desc 存机构的 oid
 */
public class MyNodeBean {
	private int id;
	private int pid;
	private String name;
	private String desc;
	/** 人员是否家属：0 警员，1 家属 */
	private String isfamily;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIsfamily(String isfamily) {
		this.isfamily = isfamily;
	}
}
