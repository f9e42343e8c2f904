/*
 * Posts a record made of user id, type, title and content to post_swsj.json and returns the
 * object_id from the response head. The ApiKey sent is the lowercase MD5 of key + userId + type +
 * title + content. main calls this 50 times with numbered titles.
 */
package com.test;

import com.google.gson.Gson;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;

import java.util.HashMap;
import java.util.Map;

public class TestHome {
	public String host = "";
	public String ApiKey = "YOUR_API_KEY";
	
	public String userId = "";
	public String type = "";
	public String title = "";
	public String content = "";
	
	public TestHome(String host,String userId,String type,String title,String content){
		this.host = host;
		this.userId = userId;
		this.type = type;
		this.title = title;
		this.content = content;
	}
	
	public String sendHome(){
		String returns = "";
		MD5 md5 = new MD5();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", md5.getMD5ofStr(ApiKey+this.userId+this.type+this.title+this.content).toLowerCase());
		params.put("Param1", this.userId);
		params.put("Param2", this.type);
		params.put("Param3", this.title);
		params.put("Param4", this.content);
		try {
			String json = TestRequest.getJson(host+"post_swsj.json", params, TestRequest.HttpMethod.POST);
			System.out.println(json+host+"post_swsj.json");
			Gson gson=new Gson(); 
			JsonBean jsonBean=gson.fromJson(json, JsonBean.class);
			returns = jsonBean.getHead().getObject_id();
		} catch (Exception e) {
			// On failure only the stack trace is printed, so the method returns the initial empty
			// string.
			e.printStackTrace();
		}
		return returns;
	}
	
	
	public static void main(String[] args) {
		for(int i=0;i<50;i++){
			// The loop index is appended to the title, so the 50 posts carry titles ending in 0
			// through 49.
			TestHome testHome = new TestHome(RequestJson.WEB_HOST, "64258386ca6f4cad9ad0cd36a4fd2509", "1123d2619307c592e03475a3b11568aa", "秀我秀家"+i, "");
			System.out.print(i+":");
			testHome.sendHome();
			try {
				// The 500 ms pause makes a full run take at least 25 seconds beyond request time.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
