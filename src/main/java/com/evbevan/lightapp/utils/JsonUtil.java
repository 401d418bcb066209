/*
 * Turns the JSON replies of the app's server endpoints into BackValue objects, with one static
 * parser per endpoint. Each parser fills Info, Status and a Data payload whose type varies: a
 * DefaultLoad, a String, an Object array, or a list of ClassifyData, TipsData, MyMessage or
 * ShortcutManager.ShortcutBean. Every parser starts from defaults (Status -1, Info empty or null,
 * empty payload) and reads the reply inside one try block; on a JSONException it prints the trace
 * and returns whatever was set before the failure. Nested Data is fetched with getString and
 * parsed again, so an object or array value arrives as its JSON text. Most parsers treat 2001 as
 * success and pass other codes to determineStatus, which acts only on 2003.
 */
package com.evbevan.lightapp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.model.entity.MyMessage;
import com.evbevan.lightapp.model.entity.TipsData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, and each call builds fresh objects, so results never share state
 * between calls.
 */
public class JsonUtil {

	/**
	 * 状态码为2003时发送STATUS_ACTION广播
	 */
	public static void determineStatus(Context context, int Status) {
		// Only 2003 has a case; every other code, including 2001 and the -1 default, falls to
		// default and does nothing.
		switch (Status) {
		case 2003:
			LogUtils.i("IIIs", "status = " + Status);
			// The intent carries only the action STATUS_ACTION and no extras, so receivers learn
			// just that some reply carried 2003.
			context.sendBroadcast(new Intent("STATUS_ACTION"));
			break;
		default:
			break;
		}
	}

	/**
	 * 解析SDK接口地址数据
	 */
	public static BackValue parserDefaultLoad(Context context, String json) {
		BackValue backValue = new BackValue();
		// Info starts as null here, unlike the empty string the other parsers use, so a blank or
		// unparsable reply yields a BackValue whose Info is null.
		String Info = null;
		int Status = -1;
		DefaultLoad defaultLoad = new DefaultLoad();
		// When StringUtil.isNull accepts the input, parsing is skipped and the result is Status -1
		// with an empty DefaultLoad.
		if (!StringUtil.isNull(json)) {
			try {
				JSONObject jsonObjects = new JSONObject(json);
				// Status is read before Info and Data, so if either of those is missing, the
				// exception leaves Status holding the real code while Info stays null.
				Status = jsonObjects.getInt("Status");
				Info = jsonObjects.getString("Info");
				// Data is read before the status check, so a reply without a Data key throws here
				// and determineStatus is not reached, even for 2003.
				String Data = jsonObjects.getString("Data");
				if (Status == 2001) {
					JSONObject object = new JSONObject(Data);
					// Each URL key is optional: an absent key leaves that DefaultLoad field unset
					// instead of failing the whole parse.
					if (object.has("HomeUrl"))
						defaultLoad.setHomeUrl(object.getString("HomeUrl"));
					if (object.has("RecommendTopicsUrl"))
						defaultLoad.setRecommendTopicsUrl(object
								.getString("RecommendTopicsUrl"));
					if (object.has("RecommendAppUrl"))
						defaultLoad.setRecommendAppUrl(object
								.getString("RecommendAppUrl"));
					// The JSON key RecommendTopicAppUrl feeds setRecommendTopickAppUrl; the two
					// spellings differ, so a rename must keep both sides matched.
					if (object.has("RecommendTopicAppUrl"))
						defaultLoad.setRecommendTopickAppUrl(object
								.getString("RecommendTopicAppUrl"));
					if (object.has("LoginUrl"))
						defaultLoad.setLoginUrl(object.getString("LoginUrl"));
					if (object.has("SendVerifyUrl"))
						defaultLoad.setSendVerifyUrl(object
								.getString("SendVerifyUrl"));
					if (object.has("CheckVerifyUrl"))
						defaultLoad.setCheckVerifyUrl(object
								.getString("CheckVerifyUrl"));
					if (object.has("RegisterUrl"))
						defaultLoad.setRegisterUrl(object
								.getString("RegisterUrl"));
					if (object.has("ChangeNickNameUrl"))
						defaultLoad.setChangeNickNameUrl(object
								.getString("ChangeNickNameUrl"));
					if (object.has("ChangeHeadPhotoUrl"))
						defaultLoad.setChangeHeadPhotoUrl(object
								.getString("ChangeHeadPhotoUrl"));
					if (object.has("UserInfoUrl"))
						defaultLoad.setUserInfoUrl(object
								.getString("UserInfoUrl"));
					if (object.has("CommitUserAppListUrl"))
						defaultLoad.setCommitUserAppListUrl(object
								.getString("CommitUserAppListUrl"));
					if (object.has("DeleteUserAppListUrl"))
						defaultLoad.setDeleteUserAppListUrl(object
								.getString("DeleteUserAppListUrl"));
					if (object.has("ClassifyUrl"))
						defaultLoad.setClassifyUrl(object
								.getString("ClassifyUrl"));
					if (object.has("ClassifyAppUrl"))
						defaultLoad.setClassifyAppUrl(object
								.getString("ClassifyAppUrl"));
					if (object.has("SearchTipsUrl"))
						defaultLoad.setSearchTipsUrl(object
								.getString("SearchTipsUrl"));
					if (object.has("SearchAppUrl"))
						defaultLoad.setSearchAppUrl(object
								.getString("SearchAppUrl"));
					if (object.has("FeedBackCommitUrl"))
						defaultLoad.setFeedBackCommitUrl(object
								.getString("FeedBackCommitUrl"));
					if (object.has("MyMessageUrl"))
						defaultLoad.setMyMessageUrl(object
								.getString("MyMessageUrl"));
					if (object.has("ResetPasswordUrl"))
						defaultLoad.setResetPasswordUrl(object
								.getString("ResetPasswordUrl"));
					if (object.has("ThirdPartyLoginUrl"))
						defaultLoad.setThirdPartyLoginUrl(object
								.getString("ThirdPartyLoginUrl"));
					if (object.has("ShowMessageUrl"))
						defaultLoad.setShowMessageUrl(object
								.getString("ShowMessageUrl"));
					if (object.has("DeleteMessageUrl"))
						defaultLoad.setDeleteMessageUrl(object
								.getString("DeleteMessageUrl"));
					if (object.has("UpdateAppUrl"))
						defaultLoad.setUpdateAppUrl(object
								.getString("UpdateAppUrl"));
					if (object.has("BrowseAppTimeUrl"))
						defaultLoad.setBrowseAppTimeUrl(object
								.getString("BrowseAppTimeUrl"));
					if (object.has("MatchAppUrl"))
						defaultLoad.setMatchAppUrl(object
								.getString("MatchAppUrl"));
					if (object.has("SubjectListUrl"))
						defaultLoad.setSubjectListUrl(object
								.getString("SubjectListUrl"));
					if (object.has("UpdateJarUrl"))
						defaultLoad.setUpdateJarUrl(object
								.getString("UpdateJarUrl"));
					if (object.has("GetAppUrl"))
						defaultLoad.setGetAppUrl(object.getString("GetAppUrl"));

					// 新闻相关
					if (object.has("StatisticsUrl"))
						defaultLoad.setStatisticsUrl(object
								.getString("StatisticsUrl"));
					if (object.has("SearchHotWorldUrl"))
						defaultLoad.setSearchHotWorldUrl(object
								.getString("SearchHotWorldUrl"));
					if (object.has("NewsRecommendUrl"))
						defaultLoad.setNewsRecommendUrl(object
								.getString("NewsRecommendUrl"));
					if (object.has("NewsListUrl"))
						defaultLoad.setNewsListUrl(object
								.getString("NewsListUrl"));
					if (object.has("NewsDetailStatisticsUrl"))
						defaultLoad.setNewsDetailStatisticsUrl(object
								.getString("NewsDetailStatisticsUrl"));

				} else {
					// Any non-2001 code leaves defaultLoad empty; only 2003 leads to a broadcast.
					determineStatus(context, Status);
				}
			} catch (JSONException e) {
				// The exception is swallowed, and fields set before the failing key remain in
				// defaultLoad and are still returned.
				e.printStackTrace();
			}

		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		// defaultLoad is attached on every path, even when empty, so the payload is never left
		// unset by this method.
		backValue.setData(defaultLoad);
		return backValue;
	}

	/**
	 * 解析短信发送验证码返回的数据
	 * 
	 * @param json
	 * @return
	 */
	public static BackValue parserSendVerify(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		String SID = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			// Info is read first, so a reply missing Info keeps Status at -1 even if the server
			// sent a code.
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			// Data must exist even on failure codes; if it is absent, the exception skips
			// determineStatus.
			Data = jsonObjects.getString("Data");
			if (Status == 2001) {
				JSONObject object = new JSONObject(Data);
				// SID stays an empty string when Data has no SID key, so a 2001 result can still
				// carry an empty SID.
				if (object.has("SID"))
					SID = object.getString("SID");
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		// The payload is a plain String, empty unless the 2001 branch found SID.
		backValue.setData(SID);
		return backValue;
	}
	
	/**
	 * 解析验证短信验证码数据
	 */
	public static BackValue parserCheckVerify(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			// Only Info and Status are read; no payload is set, and no status reaches
			// determineStatus, so a 2003 here sends no broadcast.
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}
	
	/**
	 * 解析注册返回的json数据
	 * 
	 */
	public static BackValue parserRegister(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		String SID = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			// These are the same steps as parserSendVerify: Info before Status, Data required
			// before the status check, and SID returned as a String that is empty unless a 2001
			// reply supplied it.
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			Data = jsonObjects.getString("Data");
			if (Status == 2001) {
				JSONObject object = new JSONObject(Data);
				if (object.has("SID"))
					SID = object.getString("SID");
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		backValue.setData(SID);
		return backValue;
	}

	/**
	 * 解析登录返回的json数据
	 * 
	 */
	public static BackValue parserLogin(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		String SID = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			// This follows parserRegister exactly: a missing Info keeps Status at -1, a missing
			// Data skips determineStatus, and the payload is the SID String.
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			Data = jsonObjects.getString("Data");
			if (Status == 2001) {
				JSONObject object = new JSONObject(Data);
				if (object.has("SID"))
					SID = object.getString("SID");
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		backValue.setData(SID);
		return backValue;
	}

	/**
	 * 解析获取用户的头像和昵称返回的数据
	 * 
	 * @param json
	 * @return
	 */
	public static BackValue parserGetUserInfo(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		String LogoUrl = "";
		String Nickname = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			// Here Status is read before Info, so a reply missing Info still reports its real
			// Status.
			Status = jsonObjects.getInt("Status");
			Info = jsonObjects.getString("Info");
			Data = jsonObjects.getString("Data");
			if (Status == 2001) {
				JSONObject object = new JSONObject(Data);
				if (object.has("LogoUrl")) {
					LogoUrl = object.getString("LogoUrl");
					Log.i("CJL", "LogoUrl = " + LogoUrl);
				} 
				// The JSON key is NickName with a capital N; it is optional like LogoUrl.
				if (object.has("NickName"))
					Nickname = object.getString("NickName");
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The payload is a two-slot array: index 0 is the logo URL and index 1 the nickname, each
		// an empty string when absent or when the status is not 2001.
		Object[] datas = { LogoUrl, Nickname };
		backValue.setData(datas);
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}

	/**
	 * 解析应用分类
	 * 
	 * @param json
	 * @return
	 */
	public static BackValue parserClassify(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		List<ClassifyData> classifyList = new ArrayList<ClassifyData>();
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			if (Status == 2001) {
				// Data is read only on 2001, so failure replies need no Data key.
				String Data = jsonObjects.getString("Data");
				// An empty Data string yields an empty list rather than an exception.
				if (!TextUtils.isEmpty(Data)) {
					JSONArray array = new JSONArray(Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						ClassifyData classifyData = new ClassifyData();
						// ClassifyID is read as an int and turned into a String, so 7 becomes "7";
						// a value that is not numeric throws.
						classifyData.setClassifyID("" + temp.getInt("ClassifyID"));
						// Title, ClickUrl and LogoUrl are all required. If the third element lacks
						// LogoUrl, the loop stops there and the returned list holds only the first
						// two items.
						classifyData.setTitle(temp.getString("Title"));
						classifyData.setClickUrl(temp.getString("ClickUrl"));
						classifyData.setLogoUrl(temp.getString("LogoUrl"));
						classifyList.add(classifyData);
					}
				}
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		// The list is attached on every path, possibly empty or only partly filled.
		backValue.setData(classifyList);
		return backValue;
	}

	/**
	 * 解析主页搜索框提示数据
	 * 
	 * @param json
	 * @return
	 */
	public static BackValue parserTips(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		List<TipsData> tipsList = new ArrayList<TipsData>();
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			if (Status == 2001) {
				String Data = jsonObjects.getString("Data");
				if (!TextUtils.isEmpty(Data)) {
					JSONArray array = new JSONArray(Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						TipsData tipsData = new TipsData();
						// AppID is read as a String here, unlike ClassifyID. All five keys are
						// required, and a missing one ends the loop with the items parsed so far.
						tipsData.setAppID(temp.getString("AppID"));
						tipsData.setTitle(temp.getString("Title"));
						tipsData.setClickUrl(temp.getString("ClickUrl"));
						tipsData.setSummary(temp.getString("Summary"));
						tipsData.setLogoUrl(temp.getString("LogoUrl"));
						tipsList.add(tipsData);
					}
				}
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		backValue.setData(tipsList);
		return backValue;
	}

	/**
	 * 解析主页数据
	 * 
	 * @param json
	 * @return
	 */
	public static BackValue parserHome(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		List<ShortcutManager.ShortcutBean> shortcutList = new ArrayList<ShortcutManager.ShortcutBean>();
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			if (Status == 2001) {
				String Data = jsonObjects.getString("Data");
				if (!TextUtils.isEmpty(Data)) {
					JSONArray array = new JSONArray(Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						// The bean receives ClickUrl through its constructor rather than a setter.
						// AppID, Title and LogoUrl are required, while Type, IsDel and Summary are
						// set only when present.
						ShortcutManager.ShortcutBean shortcut = new ShortcutManager.ShortcutBean(
								temp.getString("ClickUrl"));
						shortcut.setAppId(temp.getString("AppID"));
						shortcut.setTitle(temp.getString("Title"));
						shortcut.setLogoUrl(temp.getString("LogoUrl"));
						if (temp.has("Type")) {
							// Type is read as an int and IsDel as a String; when a key is absent,
							// the bean keeps whatever value it was built with.
							shortcut.setType(temp.getInt("Type"));
						}
						if (temp.has("IsDel")) {
							shortcut.setIsDel(temp.getString("IsDel"));
						}
						if (temp.has("Summary")) {
							shortcut.setSummary(temp.getString("Summary"));
							Log.i("CJL", "Summary = " + shortcut.getSummary());
						}
						shortcutList.add(shortcut);
					}
				}
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		backValue.setData(shortcutList);
		return backValue;
	}

	/**
	 * 解析第三方登录返回的json数据
	 * 
	 */
	public static BackValue parserThirdLogin(String json) {
		// Unlike the other SID parsers, this one takes no Context and never calls determineStatus,
		// so no code, 2003 included, triggers the broadcast.
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		String SID = "";
		// Input that StringUtil.isNull accepts returns Status -1, empty Info and empty SID without
		// parsing.
		if (!StringUtil.isNull(json)) {
			try {
				JSONObject jsonObjects = new JSONObject(json);
				Status = jsonObjects.getInt("Status");
				Info = jsonObjects.getString("Info");
				if (Status == 2001) {
					// Data is read only on 2001, so failure replies need not carry it.
					Data = jsonObjects.getString("Data");
					JSONObject object = new JSONObject(Data);
					if (object.has("SID"))
						SID = object.getString("SID");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		backValue.setStatus(Status);
		backValue.setInfo(Info);
		backValue.setData(SID);
		return backValue;
	}

	/**
	 * 解析我的应用 删除应用接口返回的数据
	 * 
	 * @param json
	 * @return BackValue
	 */
	public static BackValue parserDeleteUserAppList(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			// Only Info and Status are read; no payload is set and determineStatus is not called.
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}

	/**
	 * 解析我的应用 添加应用接口返回的数据
	 * 
	 * @param json
	 * @return BackValue
	 */
	public static BackValue parserCommitUserAppList(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			// This matches parserDeleteUserAppList: Info then Status, no payload, no broadcast.
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}

	/**
	 * 解析查看我的消息接口返回的数据
	 * 
	 * @param json
	 * @return BackValue
	 */
	public static BackValue parserMyMessage(Context context, String json, int num) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		List<MyMessage> myMessageList = new ArrayList<MyMessage>();
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			// Info and Status are stored on the result right after reading, so they survive a
			// later failure while parsing messages; if Info itself is missing, neither is stored.
			backValue.setInfo(Info);
			backValue.setStatus(Status);
			if (Status == 2001) {
				String Data = jsonObjects.getString("Data");
				if (!TextUtils.isEmpty(Data)) {
					JSONArray array = new JSONArray(Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						MyMessage myMessage = new MyMessage();
						// MsgID, Type, Title, Summary and Content are required, while LogoUrl and
						// Time are optional and left unset when absent.
						myMessage.setMsgID(temp.getString("MsgID"));
						if (temp.has("LogoUrl")) {
							myMessage.setLogoUrl(temp.getString("LogoUrl"));
						}
						myMessage.setType(temp.getString("Type"));
						myMessage.setTitle(temp.getString("Title"));
						myMessage.setSummary(temp.getString("Summary"));
						myMessage.setContent(temp.getString("Content"));
						if (temp.has("Time")) {
							myMessage.setTime(temp.getString("Time"));
						}
						myMessageList.add(myMessage);
					}
				}
			} else if (num == 1) {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The list is attached after the try, so it is present even when parsing failed partway.
		backValue.setData(myMessageList);
		return backValue;
	}

	/**
	 * 解析更新版本接口返回的数据
	 * 
	 * @param json
	 * @return BackValue
	 */
	public static BackValue parserUpdateApplication(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		String AppUrl = "";
		String UpdateContent = "";
		String VersionName = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			// This endpoint treats 2014 as the case to read. Any other code, including 2001,
			// leaves all three strings empty, and no status is passed to determineStatus.
			if (Status == 2014) {
				Data = jsonObjects.getString("Data");
				if (Data != null) {
					JSONObject object = new JSONObject(Data);
					if (object.has("AppUrl"))
						AppUrl = object.getString("AppUrl");
					if (object.has("UpdateContent"))
						UpdateContent = object.getString("UpdateContent");
					if (object.has("VersionName"))
						VersionName = object.getString("VersionName");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Slot order is fixed: 0 AppUrl, 1 UpdateContent, 2 VersionName; callers must index by
		// position.
		Object[] datas = { AppUrl, UpdateContent, VersionName };
		backValue.setData(datas);
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}

	/**
	 * 解析更新jar包返回的json数据
	 * 
	 */
	public static BackValue parserUpdateJar(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		String JarUrl = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			// Data is read unconditionally, so a reply with no Data key throws here and JarUrl
			// stays empty.
			Data = jsonObjects.getString("Data");
			// There is no status check: Data is parsed whenever it is non-empty. JarUrl is
			// required inside it, so a Data object without JarUrl throws and leaves JarUrl empty.
			if (!TextUtils.isEmpty(Data)) {
				JSONObject object = new JSONObject(Data);
				JarUrl = object.getString("JarUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setData(JarUrl);
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}

	/**
	 * 解析获取应用下载安装信息的json数据
	 * 
	 */
	public static BackValue parserGetAppDownLoadInstall(Context context,
			String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		// AppID defaults to -1 and the strings to empty; each is replaced only when its key is
		// present in a 2001 reply's Data.
		int AppID = -1;
		String AppName = "";
		String ApkUrl = "";
		String Package = "";
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Status = jsonObjects.getInt("Status");
			Info = jsonObjects.getString("Info");
			if (Status == 2001) {
				String Data = jsonObjects.getString("Data");
				// Data is guarded with StringUtil.isNull here, where the list parsers use
				// TextUtils.isEmpty.
				if (!StringUtil.isNull(Data)) {
					JSONObject object = new JSONObject(Data);
					if (object.has("AppID")) {
						AppID = object.getInt("AppID");
					}
					if (object.has("AppName")) {
						AppName = object.getString("AppName");
					}
					if (object.has("ApkUrl")) {
						ApkUrl = object.getString("ApkUrl");
					}
					if (object.has("Package")) {
						Package = object.getString("Package");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// AppID is boxed to an Integer in slot 0, followed by AppName, ApkUrl and Package; for
		// example, a 2001 reply whose Data has only AppID 12 yields {12, "", "", ""}.
		Object[] datas = { AppID, AppName, ApkUrl, Package };
		backValue.setData(datas);
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}

	/**
	 * 解析 热搜词json数据
	 * 
	 */
	public static BackValue parserSearchHotWorld(String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		String Data = "";
		try {
			// There is no status check and Data is not parsed: it is returned as raw text, empty
			// when the key is missing.
			JSONObject jsonObjects = new JSONObject(json);
			Info = jsonObjects.getString("Info");
			Status = jsonObjects.getInt("Status");
			if (jsonObjects.has("Data")) {
				Data = jsonObjects.getString("Data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setData(Data);
		backValue.setInfo(Info);
		backValue.setStatus(Status);
		return backValue;
	}

	/**
	 * 解析新闻列表json数据
	 * 
	 * @param json
	 * @return
	 */
	public static BackValue parserNewList(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		boolean NextPage = false;
		List<ShortcutManager.ShortcutBean> news_list = new ArrayList<ShortcutManager.ShortcutBean>();
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Status = jsonObjects.getInt("Status");
			Info = jsonObjects.getString("Info");
			// NextPage is required and read before the status check, so a reply without it throws;
			// Status and Info are already set, but the list stays empty and NextPage stays false.
			NextPage = jsonObjects.getBoolean("NextPage");
			if (Status == 2001) {
				String Data = jsonObjects.getString("Data");
				if (!TextUtils.isEmpty(Data)) {
					JSONArray array = new JSONArray(Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						// The no-argument constructor is used and ClickUrl is set by setter,
						// unlike parserHome; Type is optional while the other keys read here are
						// required.
						ShortcutManager.ShortcutBean head_line = new ShortcutManager.ShortcutBean();
						head_line.setAppId(temp.getString("AppID"));
						if (temp.has("Type")) {
							head_line.setType(temp.getInt("Type"));
						}
						head_line.setTitle(temp.getString("Title"));
						head_line.setClickUrl(temp.getString("ClickUrl"));
						head_line.setShareText(temp.getString("ShareText"));
						head_line.setAppName(temp.getString("AppName"));
						head_line.setAppClickUrl(temp.getString("AppClickUrl"));
						head_line.setLogoUrl(temp.getString("LogoUrl"));
						// ImgUrl holds a JSON array; getString returns its JSON text, which is
						// parsed again below.
						String imgTempUrl = temp.getString("ImgUrl");
						String ImgUrl = "";
						if (!TextUtils.isEmpty(imgTempUrl)) {
							JSONArray imagesArray = new JSONArray(imgTempUrl);
							// Elements are joined with semicolons, so ["a.jpg","b.jpg"] becomes
							// "a.jpg;b.jpg". The separator test checks whether the buffer is still
							// empty, so a leading empty element adds no separator: ["","b.jpg"]
							// becomes "b.jpg".
							for (int j = 0; j < imagesArray.length(); j++) {
								if ("".equals(ImgUrl)) {
									// Each element is cast to String, so the array is expected to
									// hold strings.
									ImgUrl += (String) imagesArray.get(j);
								} else {
									ImgUrl += ";" + (String) imagesArray.get(j);
								}
							}
						}
						head_line.setImgUrl(ImgUrl);
						head_line.setSource(temp.getString("Source"));
						news_list.add(head_line);
					}
				}
			} else {
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setData(news_list);
		backValue.setStatus(Status);
		backValue.setInfo(Info);
		// NextPage is attached on every path and is false unless it was read successfully.
		backValue.setNextPage(NextPage);
		return backValue;
	}

	/**
	 * 解析新闻推荐列表json数据
	 * 
	 * @param json
	 * @return
	 */
	public static BackValue parserNewRecommend(Context context, String json) {
		BackValue backValue = new BackValue();
		int Status = -1;
		String Info = "";
		List<ShortcutManager.ShortcutBean> news_list = new ArrayList<ShortcutManager.ShortcutBean>();
		try {
			JSONObject jsonObjects = new JSONObject(json);
			Status = jsonObjects.getInt("Status");
			Info = jsonObjects.getString("Info");
			if (Status == 2001) {
				String Data = jsonObjects.getString("Data");
				if (!TextUtils.isEmpty(Data)) {
					JSONArray array = new JSONArray(Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						ShortcutManager.ShortcutBean head_line = new ShortcutManager.ShortcutBean();
						head_line.setAppId(temp.getString("AppID"));
						head_line.setTitle(temp.getString("Title"));
						head_line.setClickUrl(temp.getString("ClickUrl"));
						// ImgUrl is stored as read, with no joining, unlike parserNewList. Type is
						// not read here, and all nine keys are required, so one missing key ends
						// the loop with the items parsed so far.
						head_line.setImgUrl(temp.getString("ImgUrl"));
						head_line.setAppName(temp.getString("AppName"));
						head_line.setAppClickUrl(temp.getString("AppClickUrl"));
						head_line.setLogoUrl(temp.getString("LogoUrl"));
						head_line.setShareText(temp.getString("ShareText"));
						head_line.setSource(temp.getString("Source"));
						news_list.add(head_line);
					}
				}
			} else {
				// A non-2001 code leaves the list empty, and only 2003 leads to a broadcast.
				determineStatus(context, Status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backValue.setData(news_list);
		backValue.setStatus(Status);
		backValue.setInfo(Info);
		return backValue;
	}
}
