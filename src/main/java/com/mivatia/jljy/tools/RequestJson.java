package com.mivatia.jljy.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The server's addresses, the request key and the form POST. The server is read from the system
 * property "jljy.server" (default this machine).
 */
public class RequestJson {

	public static final String ApiKey = "YOUR_API_KEY";

	public static final String WEB_SITE = System.getProperty("jljy.server", "http://127.0.0.1:8088");
	public static final String HOST = WEB_SITE + "/";
	public static final String WEB_HOST = HOST + "api/";
	public static final String WEB_HOST2 = HOST + "api2/";
	public static final String WEB_HOST3 = HOST + "api3/";
	public static final String WEB_HOST_UPDATE = HOST + "update/version.json";
	
	public enum HttpMethod {
        POST;
    }
	private static HttpClient httpClient;
	private static HttpParams httpParams;
	
	/**
	 * Returns the body only on HTTP 200; any other status or an I/O error returns null.
	 */
	public static String getJson(String url, Map<String, String> params,HttpMethod method) {  
        BufferedReader reader = null;
        String strReturn = null;
        HttpClient client = getHttpClient();
        HttpPost request = new HttpPost(url);
        List<NameValuePair> listParams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String name : params.keySet()) {
                listParams.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        try {
            // An UnsupportedEncodingException is rethrown unchecked, so it is the only failure
            // that reaches the caller.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(listParams, HTTP.UTF_8);
            request.setEntity(formEntity);
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                // Reading line by line drops the line breaks, which is fine for JSON but changes
                // multi-line text.
                reader = new BufferedReader(new InputStreamReader(inputStream ), 8 * 1024);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                strReturn = sb.toString();
                inputStream.close();
            }
        } catch (UnsupportedEncodingException e) {  
            throw new RuntimeException(e.getMessage(), e);  
        } catch (ClientProtocolException e) {  
			System.out.print(strReturn+" ClientProtocolException "+e.getMessage());
		} catch (IOException e) {
			System.out.print(strReturn+" IOException "+e.getMessage());
		} finally { 
            try {
                if (reader != null) {
                    reader.close();
                }
                if (request != null) {
                    request.abort();
                }
                // A new client is built for every call, and its connection manager is shut down
                // here, so no connection is ever reused.
                if (client.getConnectionManager() != null){
                	client.getConnectionManager().shutdown();
                }
            } catch (IOException e) {
            	System.out.print(strReturn+" IOException e "+e.getMessage());
            }
        }
        return strReturn;
    }  
	
	/**
	 * The values set later win: the buffer size ends at 8192 rather than 64 KB, and both timeouts
	 * are 2000 ms.
	 */
	private static HttpClient getHttpClient() {
	    Integer CONNECTION_TIMEOUT = 2000;
	    Integer SO_TIMEOUT = 2000;
	    // This value is never applied to the parameters.
	    Long CONN_MANAGER_TIMEOUT = 500L;
        httpParams = new BasicHttpParams();
        httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
        httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
        httpParams.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, true);
        httpParams.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
        httpParams.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 64*1024);
        
        HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
        HttpConnectionParams.setSoTimeout(httpParams, 2000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        
        PoolingClientConnectionManager cm = new PoolingClientConnectionManager(); 
        cm.setMaxTotal(1000); // 连接池最大连接数
        // Each route may use the whole pool of 1000 connections.
        cm.setDefaultMaxPerRoute(cm.getMaxTotal()); 

        HttpClientParams.setRedirecting(httpParams, true);// 设置是否允许重定向 
        
        // 模拟浏览器
        String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
        HttpProtocolParams.setUserAgent(httpParams, userAgent); 
        // The new client is returned as assigned: another call may replace the field meanwhile.
        return httpClient = new DefaultHttpClient(cm,httpParams);
	}
	
	/**
	 * This thread reads the whole body so the connection can be released, and aborts the request
	 * on any error.
	 */
	static class GetThread extends Thread {
	    
	    private final HttpClient httpClient;
	    private final HttpContext context;
	    private final HttpPost httpPost;
	    private final int id;
	    
	    public GetThread(HttpClient httpClient, HttpPost httpPost, int id) {
	        this.httpClient = httpClient;
	        this.context = new BasicHttpContext();
	        this.httpPost = httpPost;
	        this.id = id;
	    }

	    /**
	     * Executes the POST request and prints some status information.
	     */
	    @Override
	    public void run() {

	        System.out.println(id + " - about to get something from " + httpPost.getURI());

	        try {

	            // execute the method
	            HttpResponse response = httpClient.execute(httpPost, context);

	            System.out.println(id + " - get executed");
	            // get the response body as an array of bytes
	            HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                byte[] bytes = EntityUtils.toByteArray(entity);
	                System.out.println(id + " - " + bytes.length + " bytes read");
	            }

	        } catch (Exception e) {
	            httpPost.abort();
	            System.out.println(id + " - error: " + e);
	        }
	    }
	}
	
}
