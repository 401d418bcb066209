/*
 * Builds the form parameters for each server call the app makes and hands them, with the caller's
 * URL and CallBack, to NetUtil.executeHttpRequest, which performs the request and reports the
 * response through that CallBack. Most methods follow one pattern: read device facts such as
 * device ID, channel and version through StringUtil, take a timestamp, and compute CheckKey as an
 * MD5 of chosen values joined with that timestamp. The account methods DES-encrypt phone number
 * and password with EncryptDES and park the results in static fields of Constant before copying
 * them into the parameters, so those fields are state shared by every call.
 */
package com.evbevan.lightapp.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.evbevan.lightapp.model.entity.CallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServerUtil {
	
	
	private static final String SEND = "SEND";

	/**
	 * 请求启动页的各种数据
	 */
	public static void requestInitData(Context context, CallBack callBack){

		// Delegates with a timeout of -1. What NetUtil does with a negative timeout is decided
		// inside NetUtil, and every other method here uses the NetUtil overload that takes no
		// timeout at all.
		requestInitDataTimeout(context, -1, callBack);

	}
	/**
	 * 请求启动页的各种数据(可以自己设置超时时间）
	 */
	public static void requestInitDataTimeout(Context context, int timeout, CallBack callBack){

		// The base address comes from the lightapp.api system property when it is set, and from
		// the built-in default otherwise. The versioned DefaultLoad path is always appended, so
		// the property must hold a base without a trailing slash to avoid a doubled one.
		String url = System.getProperty("lightapp.api", "http://api.example") + "/api.php/1_4_1/DefaultLoad";

		//获取参数
		String PackageName = context.getPackageName();
		// A null Context already fails at getPackageName above. The device ID, channel and version
		// values are all read through StringUtil from the same Context.
		String DeviceID = StringUtil.getDeviceId(context);
		String ChannelName = StringUtil.getChannelName(context);
		int VersionCode = StringUtil.getVersionCode(context);
		String VersionName = StringUtil.getVersionName(context);
		// Boxed Long timestamp in milliseconds. Its decimal text is both appended to the digest
		// input and sent as CurrentTime, so both must come from this one reading.
		Long CurrentTime = System.currentTimeMillis();
		String Type = "1";

		//MD5加密 
		String CheckKey = StringUtil.MD5(PackageName+DeviceID+ChannelName+VersionCode+VersionName+CurrentTime);

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// Every value in the MD5 input is also sent here except PackageName, which only feeds the
		// digest. For example, PackageName p, DeviceID d, ChannelName c, VersionCode 3,
		// VersionName 1.0 and time 1000 give the digest input pdc31.01000.
		parameters.add(new BasicNameValuePair("DeviceID", DeviceID));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		parameters.add(new BasicNameValuePair("VersionCode", VersionCode + ""));
		// Appending an empty string turns a null VersionName into the text null rather than a
		// missing value. VersionCode above is likewise sent as its decimal text.
		parameters.add(new BasicNameValuePair("VersionName", VersionName + ""));
		parameters.add(new BasicNameValuePair("Type", Type + ""));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		// The timeout is forwarded unchanged, so callers of requestInitDataTimeout choose it
		// directly.
		NetUtil.executeHttpRequest(url, parameters, timeout, callBack);
	}


	/**
	 * 请求注册
	 */
	public static void requestRegister(Context context, String url, String PhoneNumber, String SID, String VerifyCode,
			String VersionName, String ChannelName, String Password , final CallBack callBack) {


		// The timestamp here comes from Utils.getCurrentTime rather than System.currentTimeMillis.
		// Its unit is whatever that helper returns, and the same value feeds both CheckKey and the
		// CurrentTime parameter.
		long CurrentTime =  Utils.getCurrentTime();
		String DeviceID = StringUtil.getDeviceId(context);
		// The digest is taken over the plaintext phone number and password, while the request
		// carries their encrypted forms. The values are joined in the fixed order phone, SID,
		// verify code, password, device ID, version name, channel, time.
		String CheckKey = StringUtil.MD5(PhoneNumber + SID + VerifyCode + Password + DeviceID + VersionName + ChannelName + CurrentTime);

		//对用户数据进行加密处理
		String key = "CHANGEME";
		// Encrypted values are stored in the static Constant fields, not in locals. If encryption
		// throws, only a stack trace is printed and the request still goes out with whatever those
		// fields held before.
		try {
			Constant.Encode_Phone = EncryptDES.encrypt(PhoneNumber, key);
			Constant.Encode_Password = EncryptDES.encrypt(Password, key);
			Log.i("CJL", "Encode_Phone = " + Constant.Encode_Phone);

		} catch (Exception e) {
			e.printStackTrace();
		}

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// Phone and password are read back from Constant at this point. They therefore carry the
		// encrypted text written just above, or the earlier contents when encryption failed.
		parameters.add(new BasicNameValuePair("PhoneNumber", Constant.Encode_Phone));
		parameters.add(new BasicNameValuePair("SID", SID));
		parameters.add(new BasicNameValuePair("VerifyCode", VerifyCode));
		parameters.add(new BasicNameValuePair("Password", Constant.Encode_Password));
		parameters.add(new BasicNameValuePair("DeviceID", DeviceID));
		parameters.add(new BasicNameValuePair("VersionName", VersionName));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


	/**
	 * 请求重置密码
	 */
	public static void requestResetPassWord(String url, String PhoneNumber, String SID, String VerifyCode,
			String Password , final CallBack callBack) {

		// Uses the same timestamp source as registration. CheckKey covers phone, SID, verify code,
		// password and time, all in plaintext, with no device or version fields.
		long CurrentTime =  Utils.getCurrentTime();
		String CheckKey = StringUtil.MD5(PhoneNumber + SID + VerifyCode + Password + CurrentTime);

		//对用户信息进行加密处理
		String key = "CHANGEME";
		// Mirrors the registration encryption step and overwrites the same shared Constant fields,
		// so the last account request to run decides what they hold.
		try {
			Constant.Encode_Phone = EncryptDES.encrypt(PhoneNumber, key);
			Constant.Encode_Password = EncryptDES.encrypt(Password, key);
			Log.i("CJL", "Encode_Phone = " + Constant.Encode_Phone);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// Only the encrypted phone and password are substituted; SID and VerifyCode are sent as
		// given.
		parameters.add(new BasicNameValuePair("PhoneNumber", Constant.Encode_Phone));
		parameters.add(new BasicNameValuePair("SID", SID));
		parameters.add(new BasicNameValuePair("VerifyCode", VerifyCode));
		parameters.add(new BasicNameValuePair("Password", Constant.Encode_Password));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 *请求发送验证  
	 */
	public static void requestSendVerify(String url, String PhoneNumber, int Sign , final CallBack callBack) {

		long CurrentTime =  Utils.getCurrentTime();
		// Digest input is the phone, then Sign in decimal, then the time. For example, phone 138,
		// Sign 1 and time 5 give 13815.
		String CheckKey = StringUtil.MD5(PhoneNumber +Sign + CurrentTime);

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// Unlike the other account calls, the phone number is sent in plaintext here, with no
		// encryption step.
		parameters.add(new BasicNameValuePair("PhoneNumber", PhoneNumber));
		parameters.add(new BasicNameValuePair("Sign", Sign + ""));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 *请求登录 
	 */
	public static void requestLogin(String url, String PhoneNumber, String Password, final CallBack callBack) {


		long CurrentTime =  Utils.getCurrentTime();
		// CheckKey covers only phone, password and time, again computed from plaintext before
		// encryption.
		String CheckKey = StringUtil.MD5(PhoneNumber + Password + CurrentTime);

		String key = "CHANGEME";
		// Shares the Constant fields with registration and password reset; a failure leaves their
		// previous contents to be sent.
		try {
			Constant.Encode_Phone = EncryptDES.encrypt(PhoneNumber, key);
			Log.i("CJL", "Encode_Phone = " + Constant.Encode_Phone);
			Constant.Encode_Password = EncryptDES.encrypt(Password, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//请求参数
		List<NameValuePair> valuePairs = 
				new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("PhoneNumber", Constant.Encode_Phone));
		valuePairs.add(new BasicNameValuePair("Password", Constant.Encode_Password));
		valuePairs.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		valuePairs.add(new BasicNameValuePair("CheckKey", CheckKey));

		Log.i("CJL", "key = " + CheckKey);

		NetUtil.executeHttpRequest(url, valuePairs, callBack);
	}

	/**
	 * 请求用户信息
	 * @param url
	 * @param SID
	 * @param callBack
	 */
	public static void requestUserInfo(String url, String SID, final CallBack callBack){

		//请求参数
		List<NameValuePair> valuePairs = 
				new ArrayList<NameValuePair>();
		// SID is the only parameter: no timestamp and no CheckKey are added for this request.
		valuePairs.add(new BasicNameValuePair("SID", SID));

		NetUtil.executeHttpRequest(url, valuePairs, callBack);

	}

	/**
	 * 请求意见反馈结果
	 * @param url
	 * @param SID
	 * @param callBack
	 */
	public static void requestFeedBack(Context context, String url, String SID, String Content, String Email,final CallBack callBack){

		long CurrentTime =  Utils.getCurrentTime();
		String DeviceID = StringUtil.getDeviceId(context);
		
		//请求参数
		List<NameValuePair> valuePairs = 
				new ArrayList<NameValuePair>();
		// CheckKey covers only Email and time, so Content, DeviceID and SID are sent without being
		// part of the digest. A null Email enters the digest input as the text null.
		String CheckKey = StringUtil.MD5(Email + CurrentTime);
		valuePairs.add(new BasicNameValuePair("Content", Content));
		valuePairs.add(new BasicNameValuePair("Email", Email));
		valuePairs.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		valuePairs.add(new BasicNameValuePair("DeviceID", DeviceID));
		valuePairs.add(new BasicNameValuePair("SID", SID));
		valuePairs.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, valuePairs, callBack);

	}

	/**
	 *请求修改用户名
	 */
	public static void requestNickName(String url, String SID, String NickName,final CallBack callBack) {

		// This method takes its timestamp from System.currentTimeMillis, like the startup request,
		// not from Utils.getCurrentTime.
		Long CurrentTime = System.currentTimeMillis();
		// The nickname is Base64-encoded from its platform-default bytes with DEFAULT flags, which
		// wrap long output and end it with a newline. That exact string, newline included, is both
		// hashed and sent. A null NickName throws here.
		String string = Base64.encodeToString(NickName.getBytes(), Base64.DEFAULT); 
		// Digest input is the SID, then the Base64 text, then the time.
		String CheckKey = StringUtil.MD5(SID + string + CurrentTime);
		
		String key = "CHANGEME";
		try {
			// The DES-encrypted nickname is only stored in Constant.Encode_NickName and logged. It
			// is not added to this request, which carries the Base64 form instead.
			Constant.Encode_NickName = EncryptDES.encrypt(NickName, key);
			Log.i("CJL", "Encode_NickName = " + Constant.Encode_NickName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SID", SID));
		parameters.add(new BasicNameValuePair("NickName", string));	
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));
		
		LogUtils.i("III", string);
		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


	/**
	 * 
	 * @param url
	 * @param Key
	 * @param callBack
	 */
	public static void requestSearchAppUrl(String url, String Key, final CallBack callBack){
		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// Key is turned into platform-default bytes and decoded back as UTF-8. With the UTF-8
		// default charset Android uses, the value comes out unchanged. A null Key throws here.
		parameters.add(new BasicNameValuePair("Key", org.apache.http.util.EncodingUtils.getString(Key.getBytes(), "utf-8")));
		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


	/**
	 * 
	 * @param context
	 * @param url
	 * @param Key
	 * @param callBack
	 */
	public static void requestSearchTipsUrl(Context context, String url, String Key, final CallBack callBack){

		String DeviceID = StringUtil.getDeviceId(context);

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// Same round trip as the search request, plus the device ID; no timestamp or digest is
		// added.
		parameters.add(new BasicNameValuePair("Key", org.apache.http.util.EncodingUtils.getString(Key.getBytes(), "utf-8")));
		parameters.add(new BasicNameValuePair("DeviceID", DeviceID));
		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


	/**
	 * 
	 * @param context
	 * @param url
	 * @param SID
	 * @param callBack
	 */
	public static void requestHome(Context context, String url, String SID, final CallBack callBack){

		// The channel is read from the Context here, whereas the list requests further down use
		// the static Constant.ChannelName.
		String ChannelName = StringUtil.getChannelName(context);
		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SID", SID));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


	/**
	 * 第三方登录参数
	 * 
	 * @param context
	 * @param url   url地址
	 * @param Uid  第三方uid
	 * @param NickName  昵称
	 * @param HeadPhotoUrl   头像地址
	 * @param callBack
	 */
	public static void requestThirdPartyLogin(Context context, String url, String Uid, String NickName, String HeadPhotoUrl, final CallBack callBack){

		String CurrentTime = System.currentTimeMillis() + "";
		String ChannelName = StringUtil.getChannelName(context);
		String DeviceID = StringUtil.getDeviceId(context);
		String VersionName = StringUtil.getVersionName(context);
		// CheckKey covers only Uid, device ID and time. Nickname, photo URL, version and channel
		// are sent outside the digest.
		String CheckKey = StringUtil.MD5(Uid + DeviceID+ CurrentTime); 

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Uid", Uid));
		parameters.add(new BasicNameValuePair("NickName", NickName));
		// Type comes from the shared Constant.Type_Login value and is sent as its string form.
		parameters.add(new BasicNameValuePair("Type", Constant.Type_Login + ""));
		parameters.add(new BasicNameValuePair("HeadPhotoUrl", HeadPhotoUrl));
		parameters.add(new BasicNameValuePair("DeviceID", DeviceID));
		parameters.add(new BasicNameValuePair("VersionName", VersionName));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求删除已经卸载的应用
	 * @param context
	 * @param url
	 * @param SID
	 * @param deleteAppList
	 * @param callBack
	 */
	public static void requestDeleteUserAppList(Context context, String url, String SID, String deleteAppList, final CallBack callBack){

		Long CurrentTime = System.currentTimeMillis();
		// Digest input is the SID, then the list text as given, then the time. A null list enters
		// it as the text null rather than throwing.
		String CheckKey = StringUtil.MD5(SID + deleteAppList +CurrentTime); 
		String ChannelName = StringUtil.getChannelName(context);

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SID", SID));
		parameters.add(new BasicNameValuePair("DeleteAppList", deleteAppList));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求提交用户应用列表
	 * @param context
	 * @param url
	 * @param SID
	 * @param commitAppList
	 * @param callBack
	 */
	public static void requestCommitUserAppList(Context context, String url, String SID, String commitAppList, final CallBack callBack){

		Long CurrentTime = System.currentTimeMillis();
		// Calling toString on the String list returns the same text, but it throws on null, unlike
		// the plain concatenation in the delete request.
		String CheckKey = StringUtil.MD5(SID + commitAppList.toString() +CurrentTime); 
		String ChannelName = StringUtil.getChannelName(context);

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SID", SID));
		// Type 1 marks a commit; the sync request sends the same fields under the same names with
		// Type 2.
		parameters.add(new BasicNameValuePair("Type", 1 + ""));
		parameters.add(new BasicNameValuePair("CommitAppList", commitAppList));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求同步云端应用
	 * @param context
	 * @param url
	 * @param SID
	 * @param syncAppList
	 * @param callBack
	 */
	public static void requestSyncUserAppList(Context context, String url, String SID, String syncAppList, final CallBack callBack){

		Long CurrentTime = System.currentTimeMillis();
		String CheckKey = StringUtil.MD5(SID + syncAppList.toString() +CurrentTime); 
		String ChannelName = StringUtil.getChannelName(context);

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SID", SID));
		// The sync list is also sent under the name CommitAppList, so this request differs from
		// the commit request only in its Type value of 2.
		parameters.add(new BasicNameValuePair("Type", 2 + ""));
		parameters.add(new BasicNameValuePair("CommitAppList", syncAppList));
		parameters.add(new BasicNameValuePair("CurrentTime", CurrentTime + ""));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		parameters.add(new BasicNameValuePair("CheckKey", CheckKey));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


	/**
	 * 
	 * @param url
	 * @param SID
	 * @param callBack
	 */
	public static void requestMyMessage(String url, String SID, final CallBack callBack){

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SID", SID));
		NetUtil.executeHttpRequest(url, parameters, callBack);
		// The URL and parameters are logged only after the request has been handed to NetUtil.
		LogUtils.i("URL", url + parameters.toString());
	}


	/**
	 * 
	 * @param url
	 * @param SID
	 * @param callBack
	 */
	public static void requestShowMessage(String url, String SID, final CallBack callBack){

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SID", SID));
		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求删除藏到消息
	 * @param url
	 * @param MsgID
	 * @param SID
	 * @param callBack
	 */
	public static void requestDeleteMessage(String url, String MsgID, String SID, final CallBack callBack){
		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// MsgID and SID are sent without a timestamp or digest, like the other message requests.
		parameters.add(new BasicNameValuePair("MsgID", MsgID));
		parameters.add(new BasicNameValuePair("SID", SID));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求程序更新参数
	 * @param url
	 * @param context
	 * @param callBack
	 */
	public static void requestUpdateApplication(String url, Context context, final CallBack callBack){

		String ChannelName = StringUtil.getChannelName(context);
		String VersionName = StringUtil.getVersionName(context);
		// VersionCode is converted to decimal text before being added, and none of these three
		// values is checksummed.
		String VersionCode = StringUtil.getVersionCode(context) + "";

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		parameters.add(new BasicNameValuePair("VersionName", VersionName));
		parameters.add(new BasicNameValuePair("VersionCode", VersionCode));

		NetUtil.executeHttpRequest(url, parameters, callBack);

	}

	/**
	 * 统计app的使用时长
	 * @param url
	 * @param context
	 * @param aid  应用id
	 * @param Second  使用时长
	 * @param callBack
	 */
	public static void requestStatisticalTimeOfApp(String url, Context context,String aid, String Second, final CallBack callBack){
		String ChannelName = StringUtil.getChannelName(context);

		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("aid", aid));
		parameters.add(new BasicNameValuePair("ChannelName", ChannelName));
		// Second is sent exactly as the caller formatted it; this method does no conversion or
		// validation of the duration.
		parameters.add(new BasicNameValuePair("Second", Second));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 统计资讯详情的点击次数
	 * @param url
	 * @param context
	 * @param NewsID  文章的ID
	 * @param callBack
	 */
	public static void requestNewsDetailStatistics(String url, Context context,String NewsID, final CallBack callBack){
		String DeviceID = StringUtil.getDeviceId(context);
		//请求参数
		List<NameValuePair> parameters = 
				new ArrayList<NameValuePair>();
		// NewsID and the device ID are the only fields, with no timestamp or digest.
		parameters.add(new BasicNameValuePair("NewsID", NewsID));
		parameters.add(new BasicNameValuePair("DeviceID", DeviceID));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

    /**
     * 发送用户应用列表 ，请求应用安卓市场数据
     * @param url
     * @param PackageList 用户本地应用列表
     * @param callBack
     */
    public static void requestMatchApp(String url, String PackageList, final CallBack callBack){

        //请求参数
        List<NameValuePair> parameters =
                new ArrayList<NameValuePair>();
        // The package list is passed as one string in whatever format the caller built.
        parameters.add(new BasicNameValuePair("PackageList", PackageList));

        NetUtil.executeHttpRequest(url, parameters, callBack);

    }

    /**
     * 请求jar包参数
     * @param url
     * @param Type
     * @param DeviceID
     * @param JarVersion
     * @param callBack
     */
    public static void requestUpdateJarUrl(String url, int Type, String DeviceID, String JarVersion, final CallBack callBack){
        //请求参数
        List<NameValuePair> parameters =
                new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("Type", Type + ""));
        // Unlike most methods here, DeviceID is supplied by the caller instead of read from a
        // Context.
        parameters.add(new BasicNameValuePair("DeviceID", DeviceID));
        parameters.add(new BasicNameValuePair("JarVersion", JarVersion));

        NetUtil.executeHttpRequest(url, parameters, callBack);
    }

	/**
	 * 获取下载完成安装的请求
	 * @param context
	 * @param url
	 * @param callBack
	 */
	public static void requestGetAppDownLoadInstall(Context context,String url, final CallBack callBack){
		//请求参数
		List<NameValuePair> parameters =
				new ArrayList<NameValuePair>();

		String DeviceID = StringUtil.getDeviceId(context);
		parameters.add(new BasicNameValuePair("DeviceID", DeviceID));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 提交下载和安装参数，用于统计
	 * @param context
	 * @param url
	 * @param Package
	 * @param Channel
	 * @param callBack
	 */
	public static void requestStatistics(Context context,String url,String Package, String Channel, final CallBack callBack){
		//请求参数
		List<NameValuePair> parameters =
				new ArrayList<NameValuePair>();

		String DeviceID = StringUtil.getDeviceId(context);
		parameters.add(new BasicNameValuePair("Package", Package));
		parameters.add(new BasicNameValuePair("DeviceID", DeviceID));
		parameters.add(new BasicNameValuePair("Channel", Channel));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求搜索热词
	 * @param url
	 * @param callBack
	 */
	public static void requestSerachHotWorldUrl(String url , final  CallBack callBack){
		//请求参数
		List<NameValuePair> parameters =
				new ArrayList<NameValuePair>();

		// The request carries no parameters at all.
		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求分类数据
	 * @param context
	 * @param url
	 * @param callBack
	 */
	public static void requestClassify(Context context, String url ,final CallBack callBack){
		//请求参数
		List<NameValuePair> parameters =
				new ArrayList<NameValuePair>();

		// The Context argument is not read. Like the hot-word request, this sends an empty
		// parameter list.
		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


	/**
	 * 请求最新页面的全局列表和推荐页面的应用列表
	 * @param url
	 * @param page
	 * @param callBack
	 */
	public static void requestNewList(String url, int page ,final CallBack callBack){

		//请求参数
		List<NameValuePair> parameters =
				new ArrayList<NameValuePair>();
		// Page is sent as decimal text. The channel comes from the static Constant.ChannelName, so
		// it is whatever that field holds when this runs.
		parameters.add(new BasicNameValuePair("Page", page +""));
		parameters.add(new BasicNameValuePair("ChannelName", Constant.ChannelName));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}

	/**
	 * 请求推荐页面的推荐数据
	 * @param url
	 * @param callBack
	 */
	public static void requestNewRecommend( String url , final CallBack callBack){

		//请求参数
		List<NameValuePair> parameters =
				new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("ChannelName", Constant.ChannelName));

		NetUtil.executeHttpRequest(url, parameters, callBack);
	}


}
