package com.mivatia.jljy.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
