/*
 * Holds the signed-in user's session and profile as mutable static fields that the whole app reads
 * and writes, plus the folder used for logos. initPath must run before LOGO_PATH is read. It sets
 * the folder only when external storage is mounted; otherwise it returns whatever LOGO_PATH
 * already held.
 */
package com.evbevan.lightapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 全局用户数据
 */
public class Constant {

	public static String SID = "";
	public static String NickName = "";
	public static String LogoUrl = "";
	public static boolean ISLogin = false;
	/**
	 * 1 手机, 2 微信, 3 QQ, 4 微博
	 */
	public static int Type_Login = 1;

	public static String Encode_Phone;
	public static String Encode_Password;
	public static String Encode_NickName;

	/**
	 * Set once in lightApp.onCreate.
	 */
	public static String ChannelName;

	public static int position = 0;

	/**
	 * Stays null unless initPath finds external storage mounted.
	 */
	public static String LOGO_PATH;

	public static String initPath(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			LOGO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lightapp";
		}
		return LOGO_PATH;
	}
}
