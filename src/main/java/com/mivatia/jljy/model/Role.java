/*
 * Two int role codes: POLICE is 1 and FAMILY is 2.
 */
package com.mivatia.jljy.model;

public class Role {
	public final static int POLICE = 1;
	public final static int FAMILY = 2;
}
