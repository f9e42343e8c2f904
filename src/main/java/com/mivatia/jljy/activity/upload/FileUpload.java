/*
 * Builds a TestUpload with four empty strings, then replaces its inherited url with the given
 * address.
 */
package com.mivatia.jljy.activity.upload;

import com.test.TestUpload;

/**
 * 附件上传：每个文件一次multipart请求，发到给定的完整地址（uploadAttach.json、uploadVideo.json）
 */
public class FileUpload extends TestUpload {

	public FileUpload(String url) {
		super("", "", "", "");
		this.url = url;
	}
}
