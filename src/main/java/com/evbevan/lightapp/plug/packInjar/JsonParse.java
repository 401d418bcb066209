/*
 * Turns server JSON responses into BackValue objects for topics, recommended apps, a topic's apps,
 * categories and slideshow albums. Every parser reads Info and then Status, fills the data only
 * when Status is 2001, and returns a BackValue even when parsing throws. Values not yet read keep
 * their defaults, an empty Info and a status of -1. parserRecommendApp, parserRecommendTopicApp
 * and parserClassify pass any other status to JsonUtil.determineStatus; the topics and album
 * parsers do not. Each list element must carry every key that is read, because a missing key
 * throws JSONException and ends the loop.
 */
package com.evbevan.lightapp.plug.packInjar;

import android.content.Context;
import android.text.TextUtils;

import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.model.entity.Album;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.plug.packInjar.model.RecommendTopics;
import com.evbevan.lightapp.plug.packInjar.model.TopicApp;
import com.evbevan.lightapp.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse 
 {
	/*
	 *	解析,推荐专题界面
	 */
	public static BackValue parserRecommendTopics(Context context, String json)
	{
		BackValue 		backValue 		= new BackValue();
		String 			info			= "";
		int 			status			= -1;
		RecommendTopics recomendTopic	= new RecommendTopics();
		
		List<ShortcutBean>  listBanner    = new ArrayList<ShortcutBean>();
		List<ShortcutBean>  listAdvertise = new ArrayList<ShortcutBean>();
		// Empty lists until both loops finish, so a failure or a status other than 2001 leaves
		// them empty rather than unset.
		recomendTopic.setBannerData(new ArrayList<ShortcutBean>());
		recomendTopic.setAdvertiseData(new ArrayList<ShortcutBean>());
		try
		{
			// Info is read before Status, so a response whose Status is missing still returns the
			// parsed Info with status -1.
			JSONObject jsonObject = new JSONObject(json);
			info   = jsonObject.getString("Info");
			status = jsonObject.getInt("Status");
			
			if(status == 2001)
			{
				// Data is parsed again as an object from its string form; it holds bannerData and
				// advertiseData, and each of these is parsed as an array.
				String data = jsonObject.getString("Data");
				
				JSONObject data_jo = new JSONObject(data);
				// Both keys are required, so if either is missing neither list is filled.
				String bannerData = data_jo.getString("bannerData");
				String advertiseData = data_jo.getString("advertiseData");
				
				// An empty string skips the loop and leaves that list empty.
				if(!TextUtils.isEmpty(bannerData))
				{
					JSONArray bannerData_ja = new JSONArray(bannerData);
					for(int i = 0; i < bannerData_ja.length(); i++)
					{
						JSONObject object = (JSONObject) bannerData_ja.get(i);
						ShortcutBean banner = new ShortcutBean();
						banner.setTopicID(object.getString("TopicID"));
						banner.setClickUrl(object.getString("ClickUrl"));
						banner.setAppId(object.getString("AppID"));
						banner.setTitle(object.getString("Title"));
						banner.setLogoUrl(object.getString("LogoUrl"));
						banner.setImgUrl(object.getString("ImgUrl"));
						// Type arrives as a number or a numeric string. An empty or non-numeric
						// value throws JSONException.
						banner.setType(object.getInt("Type"));
						banner.setSummary(object.getString("Summary"));
						listBanner.add(banner);
					}
				}
				
				if(!TextUtils.isEmpty(advertiseData))
				{
					JSONArray advertiseData_ja = new JSONArray(advertiseData);
					for(int i = 0; i < advertiseData_ja.length(); i++)
					{
						JSONObject object = (JSONObject) advertiseData_ja.get(i);
						ShortcutBean advertise = new ShortcutBean();
						advertise.setTopicID(object.getString("TopicID"));
						advertise.setClickUrl(object.getString("ClickUrl"));
						advertise.setAppId(object.getString("AppID"));
						advertise.setTitle(object.getString("Title"));
						advertise.setLogoUrl(object.getString("LogoUrl"));
						advertise.setImgUrl(object.getString("ImgUrl"));
						advertise.setType(object.getInt("Type"));
						advertise.setSummary(object.getString("Summary"));
						listAdvertise.add(advertise);
					}
				}
				
				// The parsed lists replace the empty ones only after both loops finish, so any
				// exception leaves both lists empty.
				recomendTopic.setBannerData(listBanner);
				recomendTopic.setAdvertiseData(listAdvertise);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		backValue.setInfo(info);
		backValue.setStatus(status);
		backValue.setData(recomendTopic);
		
		return backValue;
	}
	
	/*
	 *	解析,推荐应用数据
	 */
	public static BackValue parserRecommendApp(Context context, String json)
	{
		BackValue 		backValue 		= new BackValue();
		String 			info			= "";
		int 			status			= -1;
		// NextPage stays false unless a 2001 response supplies it.
		boolean 		NextPage		= false;
		List<ShortcutBean>  listAppData    = new ArrayList<ShortcutBean>();
		
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			info   		= jsonObject.getString("Info");
			status 		= jsonObject.getInt("Status");

			if(status == 2001)
			{
				// NextPage is required only with 2001, so other statuses still reach determineStatus.
				NextPage 	= jsonObject.getBoolean("NextPage");
				String data = jsonObject.getString("Data");
				
				// An empty Data string yields an empty list alongside status 2001.
				if(!TextUtils.isEmpty(data))
				{
					JSONArray commonApp_ja = new JSONArray(data);
					for(int i = 0; i < commonApp_ja.length(); i++)
					{
						// The list is attached to the result even after a failure, so if the third
						// element lacks StarLevel the BackValue still carries the first two apps.
						JSONObject object = (JSONObject) commonApp_ja.get(i);
						ShortcutBean app = new ShortcutBean();
						app.setClickUrl(object.getString("ClickUrl"));
						app.setAppId(object.getString("AppID"));
						app.setTitle(object.getString("Title"));
						app.setLogoUrl(object.getString("LogoUrl"));
						app.setSummary(object.getString("Summary"));
						app.setStarLevel(object.getString("StarLevel"));
						listAppData.add(app);
					}
				}
			}
			else
			{
				// Any status other than 2001 reaches determineStatus together with the context,
				// whether or not Data is present.
				JsonUtil.determineStatus(context, status);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		backValue.setInfo(info);
		backValue.setStatus(status);
		backValue.setNextPage(NextPage);
		backValue.setData(listAppData);
		
		return backValue;
	}
	
	/*
	 *	解析,获取专题应用
	 */
	public static BackValue parserRecommendTopicApp(Context context, String json)
	{
		BackValue 		backValue 		= new BackValue();
		String 			info			= "";
		int 			status			= -1;
		TopicApp		topicApp 		= new TopicApp();
		// Empty unless AppData is parsed, so a response without apps still gives a list.
		topicApp.setAppData(new ArrayList<ShortcutBean>());
		
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			info   = jsonObject.getString("Info");
			status = jsonObject.getInt("Status");
		
			if(status == 2001)
			{
				String data = jsonObject.getString("Data");
				if(!TextUtils.isEmpty(data))
				{
					JSONObject data_jo = new JSONObject(data);
					// The four topic fields are set one at a time, so an exception on a later key
					// keeps the earlier values on topicApp.
					topicApp.setTopicImgUrl(data_jo.getString("TopicImgUrl"));
					topicApp.setTopicDetail(data_jo.getString("TopicDetail"));
					topicApp.setTopicPublicTime(data_jo.getString("TopicPublicTime"));
					topicApp.setTopicSummary(data_jo.getString("TopicSummary"));
					
					String app_data = data_jo.getString("AppData");
					if(!TextUtils.isEmpty(app_data))
					{
						// AppData stays the empty list on topicApp when the string is empty or
						// Data is empty.
						List<ShortcutBean>  listAppData    = new ArrayList<ShortcutBean>();
						JSONArray AppData = new JSONArray(app_data);
						for(int i = 0; i < AppData.length(); i++)
						{
							JSONObject object = (JSONObject) AppData.get(i);
							ShortcutBean app = new ShortcutBean();
							app.setClickUrl(object.getString("ClickUrl"));
							app.setAppId(object.getString("AppID"));
							app.setTitle(object.getString("Title"));
							app.setLogoUrl(object.getString("LogoUrl"));
							app.setSummary(object.getString("Summary"));
							app.setStarLevel(object.getString("StarLevel"));
							listAppData.add(app);
						}
						// The list is attached only after the whole array parses; an error on any
						// element leaves the empty list set above.
						topicApp.setAppData(listAppData);
					}
				}
			}
			else
			{
				JsonUtil.determineStatus(context, status);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		backValue.setInfo(info);
		backValue.setStatus(status);
		backValue.setData(topicApp);
		
		return backValue;
	}
	
	/*
	 *	解析,应用分类数据
	 */
	public static BackValue parserClassify(Context context, String json)
	{
		BackValue 			 backValue 		= new BackValue();
		String 				 info			= "";
		int 				 status			= -1;
		List<ClassifyData>   listClassifyData    = new ArrayList<ClassifyData>();
		
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			info   		= jsonObject.getString("Info");
			status 		= jsonObject.getInt("Status");

			if(status == 2001)
			{
				String data = jsonObject.getString("Data");
				
				if(!TextUtils.isEmpty(data))
				{
					JSONArray classify_ja = new JSONArray(data);
					for(int i = 0; i < classify_ja.length(); i++)
					{
						// As in parserRecommendApp, parsed categories stay in the result when a
						// later element fails.
						JSONObject object = (JSONObject) classify_ja.get(i);
						ClassifyData classifyData = new ClassifyData();
						// ClassifyID must be a number or a numeric string and is stored as its
						// decimal text, so a value of 12 is kept as the string 12.
						classifyData.setClassifyID(object.getInt("ClassifyID") + "");
						classifyData.setTitle(object.getString("Title"));
						classifyData.setClickUrl(object.getString("ClickUrl"));

						listClassifyData.add(classifyData);
					}
				}
			}
			else
			{
				// Non-2001 statuses are handed to determineStatus, just as in the app parsers.
				JsonUtil.determineStatus(context, status);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		backValue.setInfo(info);
		backValue.setStatus(status);
		backValue.setData(listClassifyData);
		
		return backValue;
	}
	
	/*
	 *	解析,幻灯片数据
	 */
	public static BackValue parserAlbum(String json)
	{
		// Takes no context, so no status is ever routed to determineStatus here.
		BackValue 		backValue 		= new BackValue();
		String 			info			= "";
		int 			status			= -1;
		List<Album> 	listAlbum		= new ArrayList<Album>();
		
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			info   = jsonObject.getString("Info");
			status = jsonObject.getInt("Status");
			
			if(status == 2001)
			{
				String data = jsonObject.getString("Data");
				
				if(!TextUtils.isEmpty(data))
				{
					JSONArray album_ja = new JSONArray(data);
					for(int i = 0; i < album_ja.length(); i++)
					{
						JSONObject object = (JSONObject) album_ja.get(i);
						
						Album album = new Album();
						// Type is read first because it decides below whether ClickUrl is
						// required.
						album.setType(object.getInt("Type"));
						album.setTopicID(object.getString("TopicID"));
						album.setmDate(object.getString("Date"));
						// AppID must be numeric here, while the ShortcutBean parsers read it as a
						// string.
						album.setAppID(object.getInt("AppID"));
						album.setTitle(object.getString("Title"));
						album.setImgUrl(object.getString("ImgUrl"));
						// Only type 2 reads ClickUrl; for any other type the key may be absent and
						// the album's click URL is never assigned here.
						if(album.getType() == 2)
						{
							album.setClickUrl(object.getString("ClickUrl"));
						}
						listAlbum.add(album);
					}
				}
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		backValue.setInfo(info);
		backValue.setStatus(status);
		backValue.setData(listAlbum);
		
		return backValue;
	}
}
