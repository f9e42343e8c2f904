package com.mivatia.jljy.model;

/**
 * 部门成员
 */
public class DeptUserBean {
}
