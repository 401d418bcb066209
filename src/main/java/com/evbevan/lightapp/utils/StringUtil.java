/*
 * Collects small static helpers for string checks, unit conversion, app and package info, MD5
 * hashing, format validation and JSON lookup. Several methods only forward to Utils. The rest use
 * PackageManager, MessageDigest, regex and org.json directly, and they swallow checked failures by
 * returning 0 or the empty string.
 */
package com.evbevan.lightapp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evbevan.lightapp.manager.DefaultShortcutMap;

import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null, 空串和 "null" 都视为空; 调用方常用 obj + "" 判断对象是否为 null
	 */
	public static boolean isNull(String str) {
		// trim runs before both tests, so "  " and " NULL " also count as empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static int dip2px(Context context, float dpValue) {
		return Utils.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest integer. At density 2.0, 30px gives
		// 15.5, which truncates to 15; 31px gives 16.0, so the result is 16.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 渠道名
	 */
	public static String getChannelName(Context context) {
		// Returns the same default channel for every context.
		return DefaultShortcutMap.channel_default;
	}

	public static String getDeviceId(Context context) {
		return Utils.getDeviceId(context);
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 0 comes back only when the package manager does not know this app's own package name.
		return 0;
	}

	public static String getVersionName(Context context) {
		return Utils.getAppVersionNumber(context);
	}

	/**
	 * 32 位小写 MD5
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The digest is 16 bytes; each byte becomes two hex digits, which gives the 32
			// characters.
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(bytes[i] & 0xff);
				// toHexString drops leading zeros, so the byte 10 prints as "a" and needs a "0" in
				// front.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string marks failure, for example the NullPointerException that a null argument
		// raises inside the try.
		return "";
	}

	/**
	 * 手机号码: 1 开头的 11 位数字
	 */
	public static boolean isPhoneNum(String phone) {
		// The second digit must be 3 to 9, so "12345678901" fails even though it has 11 digits.
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/**
	 * 密码只能由字母和数字组成, 合法时返回 true
	 */
	public static boolean isLegal(String password) {
		// The + needs at least one character, so an empty password is not legal.
		return Pattern.matches("^[A-Za-z0-9]+$", password);
	}

	public static boolean isValidEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 取 json 中 key 对应的值, 取不到时返回 ""
	 */
	public static String getResultString(String json, String key) {
		try {
			JSONObject object = new JSONObject(json);
			// optString turns a non-string value into its text, so 5 gives "5". Malformed JSON
			// falls to the catch and also yields "".
			return object.optString(key, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 本机安装的非系统应用包名, 以 "," 分隔
	 */
	public static String loadInstalledAppPkg(Context context) {
		StringBuilder sb = new StringBuilder();
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> list = packageManager.getInstalledPackages(0);
		for (PackageInfo pkinfo : list) {
			// Only packages without FLAG_SYSTEM are listed. Updated system apps keep that flag, so
			// they are left out too.
			if ((pkinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// The comma goes before every name except the first, so there is no trailing
				// separator, and no matches gives "".
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(pkinfo.packageName);
			}
		}
		return sb.toString();
	}
}
