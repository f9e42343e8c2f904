/*
 * Uploads files as multipart POSTs to host + uploadAttach.json. Callers construct it with the ids,
 * register files through addFile, then call sendUpload. sendUpload builds the signed parameters
 * (the lowercase MD5 of key + userId + type + objectId) and hands them to upload. upload sends
 * each file in its own request, repeating every parameter and adding a "file" part. A non-200
 * status throws and stops the loop, so earlier files are already sent and later ones are never
 * sent.
 */
package com.test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.mivatia.jljy.tools.MD5;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class TestUpload {
	public String host = "";
	public String ApiKey = "YOUR_API_KEY";
	
	public String userId = "";
	public String type = "";
	public String objectId = "";
	/**
	 * Fixed at construction, so changing host afterwards does not change the upload address.
	 */
	protected String url;

	/**
	 * Holds readable, distinct files in insertion order, which is also the upload order.
	 */
	private List<File> files;
	
	public TestUpload(String host,String userId,String type,String objectId){
		this.host = host;
		this.userId = userId;
		this.type = type;
		this.objectId = objectId;
		this.url = host+"uploadAttach.json";
		files=new ArrayList<File>();
	}
	
	public void addFile(File filePath){
    	// Null, missing or unreadable files are skipped silently, with no error.
    	if(filePath == null || !(filePath.exists() && filePath.canRead()))
    		return;
    	
    	for(int i=0;i<files.size();i++){
        	// Paths are compared as given and ignoring case, so "a/B.jpg" and "a/b.jpg" count as
        	// duplicates. A relative path and an absolute path to the same file do not.
        	if(filePath.getPath().equalsIgnoreCase(files.get(i).getPath())){
        		return;
        	}
        }
    	
    	files.add(filePath);
    }
	/**
	 * Returns an empty string on success, and also when no files were added, since upload then
	 * loops zero times.
	 */
	public String sendUpload(){
		String returns = "";
		MD5 md5 = new MD5();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", md5.getMD5ofStr(ApiKey+this.userId+this.type+this.objectId).toLowerCase());
		params.put("Param1", this.userId);
		params.put("Param2", this.type);
		params.put("Param3", this.objectId);
		try {
			upload(params);
		} catch (Exception e) {
			returns = "发生错误："+e.getMessage();
		}
		return returns;
	}
	public void upload(Map<String, String> param) throws Exception{
        for(int i=0;i<files.size();i++){
            // Each file gets its own client, which the finally block shuts down even when the
            // request throws.
            HttpClient httpClient=new DefaultHttpClient();  
            try{
                MultipartEntity entity = new MultipartEntity();  
                StringBuilder curUrl = null;
	            curUrl = new StringBuilder(url);
	               
                HttpPost httppost = new HttpPost(curUrl.toString());  
                // With null or empty parameters, the request carries only the file part.
                if (param!=null && !param.isEmpty()) {
                	Set<Entry<String, String>> set = param.entrySet();
	                Iterator<Entry<String, String>> ite = set.iterator();
	                while(ite.hasNext()){
		                Map.Entry<String, String> entry = ite.next();
		                entity.addPart(entry.getKey(), new StringBody(entry.getValue())); 
	                }
                }
                entity.addPart("file", new FileBody(files.get(i)));  
              
                httppost.setEntity(entity);
                HttpResponse response = httpClient.execute(httppost);  
                int resultCode=response.getStatusLine().getStatusCode();
                // Only the status line is used, so the request is aborted without reading the
                // response body.
                httppost.abort();
                if(resultCode != 200){
                    throw new Exception("上传文件"+files.get(i).getPath()+"失败."+"错误代码是："+resultCode+";"+"原因描述是："+response.getStatusLine().getReasonPhrase());
                }
            }finally{
                if (httpClient!=null && httpClient.getConnectionManager()!=null){
                    httpClient.getConnectionManager().shutdown();
                }
                    
            }
        }
    }
}
