/*
 * Posts one record to the host's post_qjxx.json endpoint and returns the id found in the response
 * head. The ApiKey parameter is the lowercase MD5 of the key concatenated with userId, objectId
 * and content in that order. Changing the order or the fields changes the signature.
 */
package com.test;

import com.google.gson.Gson;
import com.mivatia.jljy.tools.MD5;

import java.util.HashMap;
import java.util.Map;

public class TestHand {
	public String host = "";
	public String ApiKey = "YOUR_API_KEY";
	
	public String userId = "";
	public String objectId = "";
	public String content = "";
	
	public TestHand(String host,String userId,String objectId,String content){
		this.host = host;
		this.userId = userId;
		this.objectId = objectId;
		this.content = content;
	}
	
	public String sendHome(){
		String returns = "";
		MD5 md5 = new MD5();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", md5.getMD5ofStr(ApiKey+this.userId+this.objectId+this.content).toLowerCase());
		params.put("Param1", this.userId);
		params.put("Param2", this.objectId);
		params.put("Param3", this.content);
		try{
			String json = TestRequest.getJson(host+"post_qjxx.json", params, TestRequest.HttpMethod.POST);
			System.out.println(json+host+"post_qjxx.json");
			Gson gson=new Gson(); 
			JsonBeanHand jsonBeanHand=gson.fromJson(json, JsonBeanHand.class);
			returns = jsonBeanHand.getHead().getId();
		}catch(Exception e){
			// On failure the result is the error prefix plus the exception message, not an
			// exception.
			returns = "发生错误："+e.getMessage();
		}
		return returns;
	}
}
