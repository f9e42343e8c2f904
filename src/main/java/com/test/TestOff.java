/*
 * Posts a record to post_tgxy.json with userId, objectId, title and content as Param1 to Param4,
 * and returns the object_id from the response head. The ApiKey is the lowercase MD5 of the key
 * followed by those four values in the same order. On failure the result is the error prefix plus
 * the exception message.
 */
package com.test;

import com.google.gson.Gson;
import com.mivatia.jljy.tools.MD5;

import java.util.HashMap;
import java.util.Map;

public class TestOff {
	public String host = "";
	public String ApiKey = "YOUR_API_KEY";
	
	public String userId = "";
	public String objectId = "";
	public String title = "";
	public String content = "";
	
	public TestOff(String host,String userId,String objectId,String title,String content){
		this.host = host;
		this.userId = userId;
		this.objectId = objectId;
		this.title = title;
		this.content = content;
	}
	
	public String sendHome(){
		String returns = "";
		MD5 md5 = new MD5();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", md5.getMD5ofStr(ApiKey+this.userId+this.objectId+this.title+this.content).toLowerCase());
		params.put("Param1", this.userId);
		params.put("Param2", this.objectId);
		params.put("Param3", this.title);
		params.put("Param4", this.content);
		try{
			String json = TestRequest.getJson(host+"post_tgxy.json", params, TestRequest.HttpMethod.POST);
			System.out.println(json+host+"post_tgxy.json");
			Gson gson=new Gson(); 
			JsonBean jsonBean=gson.fromJson(json, JsonBean.class);
			returns = jsonBean.getHead().getObject_id();
		}catch(Exception e){
			returns = "发生错误："+e.getMessage();
		}
		return returns;
	}
}
