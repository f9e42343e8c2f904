/*
 * Holds a department's id, name and member count, all as strings, plus a list of DeptUserBean
 * entries.
 */
package com.mivatia.jljy.model;

import java.util.List;

public class DeptBean {
	
	private String deptid;//部门id
	
	private String deptname;//部门名
	
	private String usersize;//部门人数;
	
	private List<DeptUserBean> deptUserBean;

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getUsersize() {
		return usersize;
	}

	public void setUsersize(String usersize) {
		this.usersize = usersize;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this bean; it is null until
	 * set.
	 */
	public List<DeptUserBean> getDeptUserBean() {
		return deptUserBean;
	}

	public void setDeptUserBean(List<DeptUserBean> deptUserBean) {
		this.deptUserBean = deptUserBean;
	}
	

	

}
