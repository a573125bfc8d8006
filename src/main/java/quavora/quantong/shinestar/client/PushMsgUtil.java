/*
 * Wraps a push server's HTTP endpoints. Each public method puts its arguments into a map of form
 * fields and posts it to the base address plus a fixed path such as /register or /pushMessage. All
 * requests go through defaultHttpRequest, which URL-encodes the fields as UTF-8, sends a POST with
 * a new client and returns the body text, or null on a non-200 status or an I/O error. The only
 * state is the base address given to the constructor, so calls need no particular order.
 */
package quavora.quantong.shinestar.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PushMsgUtil {
	//在服务器消息推送http请求时使用
	private String addressurl;
	public PushMsgUtil(String addressurl){
		PushMsgUtil.this.addressurl = addressurl;
	}
	/**
	 * 请求注册用户
	 * @param username
	 * @param platform
	 * @param tags 标签
	 * @param appkey
	 * @param device
	 * @return
	 */
	public String register(String username,String platform,String [] tags,String appkey,String device){
		// Joins the tags with commas and then drops the final comma, so {"a","b"} becomes "a,b"
		// and an empty array gives "".
		StringBuffer tag = new StringBuffer();
		for(String str : tags){
			tag.append(str);
			tag.append(",");
		}
		// 去掉末尾的逗号
		if(tag.length() > 0){
			tag.deleteCharAt(tag.length()-1);
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("username", username);
		map.put("platform", platform);
		map.put("tags", tag.toString());
		map.put("device", device);
		// The returned string is the raw response body, or null when the request fails.
		return defaultHttpRequest(addressurl+"/register",map);
	}
	public String getUser(String username,String appkey){
		Map<String,String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("username", username);
		return defaultHttpRequest(addressurl+"/getUser",map);
	}
	/**
	 * 更新用户未接收消息数
	 * @param username
	 * @param msgnum
	 * @param appkey
	 * @param device
	 * @return
	 */
	public String updateMsgnum(String username,String msgnum,String appkey,String device){
		Map<String,String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("username", username);
		map.put("device", device);
		map.put("msgnum", msgnum);
		return defaultHttpRequest(addressurl+"/updateMsgnum",map);
	}
	/**
	 * 更新接受的消息状态
	 * @param username
	 * @param appkey
	 * @param msgid
	 * @return
	 */
	public String msgReceive(String username,String appkey,String msgid){
		Map<String,String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("username", username);
		map.put("msgid", msgid);
		return defaultHttpRequest(addressurl+"/msgReceive",map);
	}
	/**
	 * 更新查看的消息状态
	 * @param username
	 * @param appkey
	 * @param msgid
	 * @return
	 */
	public String msgOpen(String username,String appkey,String msgid){
		Map<String,String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("username", username);
		map.put("msgid", msgid);
		return defaultHttpRequest(addressurl+"/msgOpen",map);
	}
	/**
	 * 推送消息
	 * @param appkey
	 * @param title
	 * @param content
	 * @param tags 标签集合，用逗号分隔
	 * @param source
	 * @param tasktime
	 * @param expiretime
	 * @param platformtype
	 * @param extendfield
	 * @return
	 */
	public String pushMessage(String appkey,String title,String content,String tags,String source,String tasktime,String expiretime,String platformtype,String extendfield){
		Map<String,String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("title", title);
		map.put("content", content);
		map.put("tags", tags);
		map.put("source", source);
		map.put("tasktime", tasktime);
		map.put("expiretime", expiretime);
		map.put("platformtype", platformtype);
		map.put("extendfield", extendfield);
		return defaultHttpRequest(addressurl+"/pushMessage",map);
	}
	public String offlineMessage(String appkey,String username,String lasttime,String platform,String device){
		Map<String,String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("username", username);
		map.put("lasttime", lasttime);
		map.put("platform", platform);
		map.put("device", device);
		return defaultHttpRequest(addressurl+"/offlineMessage",map);
	}
	/**
	 * Sends the map as a UTF-8 form POST and returns the body decoded as UTF-8. A HashMap does not
	 * fix an iteration order, so the order of fields in the body can vary.
	 */
	private String defaultHttpRequest(String url,Map<String,String> map){
		String str = null;
		// A new client is created for each call, and the finally block shuts down its connection
		// manager, so no connection outlives the call.
		HttpClient httpclient = new DefaultHttpClient();  
		HttpPost httpost = new HttpPost(url);  
		
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();  
		for(Map.Entry<String, String> entry : map.entrySet()){
			param.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));  
		}
		
		try {  
			// 设置POST的实体  
			httpost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));  
			// 发送请求获得回复  
			HttpResponse response = httpclient.execute(httpost);  
			// 获得Entity  
			if(response.getStatusLine().getStatusCode() == 200){
				str = EntityUtils.toString(response.getEntity(), "UTF-8"); 
			}else{
				httpost.abort();
				return str;
			}
		} catch (IOException e) {  
			// After an I/O error the request is aborted and str stays null, so the caller gets
			// null.
			httpost.abort();			
			e.printStackTrace();  
		} finally {  
			// 下线连接  
			httpclient.getConnectionManager().shutdown();  
		}  
		return str;   
		
	}
}
