/*
 * Builds name-value parameter lists for each server request and hands them, with the URL and
 * callback, to NetUtil.executeHttpRequest. Integer arguments become decimal strings before they
 * are added. The topics and category requests pass null as the parameter list, while the album
 * request passes an empty list.
 */
package com.evbevan.lightapp.plug.packInjar;

import android.util.Log;

import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParameters 
{
	/** 推荐专题参数 */
	public static void requestRecommendTopicsUrl(String url, CallBack callback) 
	{
		NetUtil.executeHttpRequest(url, null, callback);
	}
	
	/** 推荐应用参数 */
	public static void requestRecommendAppUrl(String url, String Count, int Type, CallBack callback) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("Count", Count));
		// Integers become text by concatenation, so a Type of 5 is sent as the string 5.
		params.add(new BasicNameValuePair("Type", "" + Type));
		
		NetUtil.executeHttpRequest(url, params, callback);
	}
	
	/** 推荐应用分页参数 */
	public static void requestRecommendAppUrl(String url, String Count, int Type, int Page, CallBack callback) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("Count", Count));
		params.add(new BasicNameValuePair("Type", "" + Type));
		params.add(new BasicNameValuePair("Page", "" + Page));
		
		NetUtil.executeHttpRequest(url, params, callback);
	}
	
	/** 获取专题应用参数 */
	public static void requestRecommendTopicAppUrl(String url, String TopicID, String ChannelName, CallBack callback) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("TopicID", TopicID));
		params.add(new BasicNameValuePair("ChannelName", ChannelName));
		// Logs the URL before the request is sent.
		Log.i("Yema", url);
		NetUtil.executeHttpRequest(url, params, callback);
	}
	
	/** 应用分类参数 */
	public static void requestClassify(String url, CallBack callback) 
	{
		NetUtil.executeHttpRequest(url, null, callback);
	}
	
	/** 分类应用列表参数 */
	public static void requestClassifyAppUrl(String url, String ClassifyID, int Page, CallBack callback) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ClassifyID", ClassifyID));
		// Page is sent as its decimal text, as with Type above.
		params.add(new BasicNameValuePair("Page", "" + Page));
		
		NetUtil.executeHttpRequest(url, params, callback);
	}
	
	/** 幻灯片参数 */
	public static void requestAlbum(String url, CallBack callback) 
	{
		// Sends an empty list rather than the null that the other requests without parameters
		// pass.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		NetUtil.executeHttpRequest(url, params, callback);
	}
}
