/*
 * Static helpers for an Android app: locale detection and switching, device and app info, copying
 * streams to files, Gson parsing, screen and network checks, weather icon names, recursive file
 * deletion, bitmap recycling, and a session-expired dialog that opens sign-in. Two kinds of state
 * are shared. The JVM default Locale is read by isEng, isZhs, isZht and getCurrentLanguage, and
 * written by initLanguage. The SharedPreferences from PreferenceManager hold the generated user id
 * and the saved language. Because getCurrentLanguage reads the default locale, its result after
 * initLanguage reflects the saved preference.
 */
package com.evbevan.lightapp.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.PreferenceManager;
import com.evbevan.lightapp.view.TipDialog;
import com.evbevan.lightapp.view.user.SignInActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	public static boolean isEng() {
		// Compares the whole default locale with Locale.ENGLISH, which has no country, so a
		// default of en_US does not match here and returns false.
		return Locale.ENGLISH.equals(Locale.getDefault());
	}

	public static boolean isZhs() {
		// Either check is enough: the constant zh_CN locale, or any locale whose string form
		// equals "zh_CN" ignoring case.
		return Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault())||"zh_CN".equalsIgnoreCase(Locale.getDefault().toString());
	}

    public static boolean isZht() {
        return Locale.TRADITIONAL_CHINESE.equals(Locale.getDefault())||"zh_HK".equalsIgnoreCase(Locale.getDefault().toString());
    }

    /**
     * English is tested first, then simplified and then traditional Chinese, each giving a code
     * with a country; any other default gives only its language, e.g. a default of fr_FR yields
     * "fr".
     */
    public static String getCurrentLanguage() {
        String language = null;
        if (isEng()) {
            language = "en_US";
        } else if (isZhs()) {
            language = "zh_CN";
        } else if (isZht()) {
            language = "zh_HK";
        } else {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * Yields the versionName of this package, or "" when the lookup throws NameNotFoundException
	 * or returns null.
	 */
	public static String getAppVersionNumber(Context ctx) {
		PackageManager manager = ctx.getPackageManager();
		String pkg = ctx.getPackageName();
		String version;
		try {
			PackageInfo info = manager.getPackageInfo(pkg, 0);
			if (info != null) {
				version = info.versionName;
				return version;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "";

	}

	/**
	 * Only two values come back: "4" when isTablet is true, otherwise "3".
	 */
	public static String getDevice(Context ctx) {
		String result = "";
		if (isTablet(ctx)) {
			result = "4";
		}else {
			result = "3";
		}
		return result;
	}

	public static String getDeviceId(Context ctx) {
	    return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceVersionNumber() {
		return android.os.Build.VERSION.RELEASE;
	}


	/**
	 * Creates the id lazily: the first call stores a random UUID under the preference key, and
	 * later calls return that stored value; commit writes synchronously, so the id is saved before
	 * it is returned.
	 */
	public static String getUserId(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getPreference(ctx);
		String id = prefs.getString("preference_user_id_key", null);
		if (null == id) {
			id = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("preference_user_id_key", id);
			editor.commit();
		}
		return id;
	}

	/**
	 * The fallback starts as the default locale's string and becomes zh_HK when the default is
	 * exactly traditional Chinese or matches none of English, simplified or traditional Chinese; a
	 * saved preference overrides the fallback.
	 */
	public static void initLanguage(Context context) {
		Locale locale = null;
		SharedPreferences prefs = PreferenceManager.getPreference(context);
		String language = Locale.getDefault().toString();
		if (Locale.TRADITIONAL_CHINESE.equals(Locale.getDefault()) || !isEng() && !isZhs() && !isZht()) {
		    language = "zh_HK";
		}
		String[] name = prefs.getString("preference_lang_key", language).split("_");
		// Splitting on underscores: "zh_HK" gives Locale("zh","HK") and "fr" gives Locale("fr");
		// three parts such as "en_US_POSIX" take the one-argument branch and keep only "en".
		locale = name.length == 2 ? new Locale(name[0], name[1])
				: new Locale(name[0]);
		// Logs before setDefault runs, so the middle value is the previous default locale.
		Log.e("INIT LANGUAGE...", language + " " + Locale.getDefault().toString() + " " + locale.toString());
		Locale.setDefault(locale);
		// Must follow setDefault, because updateLocaleConfiguration reads Locale.getDefault() to
		// build the resource configuration.
		updateLocaleConfiguration(context);
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout; the size constants ascend, so both LARGE and
		// XLARGE count as a tablet.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void updateLocaleConfiguration(Context context) {
		Locale mLocale = Locale.getDefault();
		// A fresh Configuration with only the locale set is applied to the context's resources.
		Configuration mConfig = new Configuration();
		mConfig.locale = mLocale;
		context.getResources().updateConfiguration(mConfig, context.getResources().getDisplayMetrics());
	}

	/**
	 * Copies the stream into the named file in 4096-byte chunks. It returns false on any
	 * exception, including a failure to open the file. Both streams are closed in finally, with
	 * close errors ignored. Closing the BufferedInputStream also closes the caller's stream.
	 */
	public static boolean setInputStream(InputStream is, String filename) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(is);
			out = new FileOutputStream(filename);

			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} catch (Exception e) {
			LogUtils.e(TAG, "Read stream failed!");
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {

				}
			}
		}

		return true;
	}

	public static <T> T fetchJson(String json, Type type) {
		T t = null;
		// A null json is not parsed and yields null; a parse error is logged and also yields null.
		if (null != json) {
			try {
				Gson gson = new Gson();
				t = gson.fromJson(json, type);
			} catch (Exception e) {
				LogUtils.e(TAG, "Fetch json failed! " + (json == null ? "null" : json) + " " + type.toString());
			}
		}
		return t;
	}

	public static <T> T fetchJson(InputStream input, Type type) {
		T t = null;
		if (null == input) {
			return null;
		}
		try {
			// Reads the whole stream as UTF-8 and joins lines without separators. JSON needs no
			// newlines, so parsing is unchanged. The reader is not closed here, so the caller
			// still owns input.
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			String json = builder.toString();
			if (null != json) {
				Gson gson = new Gson();
				t = gson.fromJson(json, type);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "Fetch json stream failed!");
		}
		return t;
	}

	@SuppressLint("NewApi")
	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results half up: at density 1.5, 3dp gives
		// 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static NameValuePair getNameValuePair(Object jsonObject) {
		try {
			// Gson yields StringMap when it deserializes JSON objects into Object; its "name" and
			// "value" entries become the pair, and a missing key gives a null in the pair.
			if (jsonObject instanceof StringMap<?>) {
				@SuppressWarnings("unchecked")
				StringMap<Object> item = (StringMap<Object>) jsonObject;
				String key = (String) item.get("name");
				String value = (String) item.get("value");
				return new BasicNameValuePair(key, value);
			} else if (jsonObject instanceof NameValuePair) {
				return (NameValuePair) jsonObject;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "Get name value failed!");
		}
		return null;
	}

	public static boolean isAppInstalled(Context ctx, String appPackage) {
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try {
			// Only used as an existence check: if the lookup does not throw, the package counts as
			// installed.
			pm.getPackageInfo(appPackage,
                    PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	/**
	 * @Name isNetworkAvailable
	 * @Description 获得网络状态
	 * @param context
	 * @return true 有网, false 没网
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 检查网络连接，如果无网络可用，就不需要进行连网操作等
		NetworkInfo net_info_wifi = mConnectivity
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (net_info_wifi != null) {
			NetworkInfo.State statewifi = net_info_wifi.getState();
			if (statewifi == NetworkInfo.State.CONNECTED
					|| statewifi == NetworkInfo.State.CONNECTING) {
				return true;
			}
		}
		NetworkInfo net_info_gprs = mConnectivity
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (net_info_gprs != null) {
			NetworkInfo.State stateGPRS = net_info_gprs.getState();
			if (stateGPRS == NetworkInfo.State.CONNECTED
					|| stateGPRS == NetworkInfo.State.CONNECTING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Name   isHorizontalScreen
	 * @Description 是否横屏
	 * @param ctx
	 * @return boolean 
	 */
	public static boolean isHorizontalScreen(Context ctx) {
		// Any orientation other than landscape, including undefined, leaves the result false.
		boolean isHorizontal = false;
		Configuration mConfiguration = ctx.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			isHorizontal = true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isHorizontal = false;
		}
		return isHorizontal;
	}

    /**
     * Codes outside the listed cases, such as 0 or 20, fall to the default and get the same image
     * as code 1; case 12 is listed last but shares the rain branch.
     */
    public static String getWeatherImgName(int cond_code) {
        String imgSrcName = "";
        switch (cond_code)  {
        //      晴（Sunny/Clear）
            case 1:
                imgSrcName = "pre_landing_weather_001";
                break;
        //       多云（Cloudy）
            case 2:
            case 3:
                imgSrcName = "pre_landing_weather_006";
                break;
        //       阴（Overcast）
            case 4:
            case 5:
                imgSrcName = "pre_landing_weather_005";
                break;
        //       有风（Windy）
            case 6:
            case 7:
                imgSrcName = "pre_landing_weather_004";
                break;
        //       微风（Calm）
            case 8:
            case 9:
            case 10:
                imgSrcName = "pre_landing_weather_003";
                break;
        //       雾（Fog）
            case 11:
                imgSrcName = "pre_landing_weather_002";
                break;
        //       雨（Rain）
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 12:
                imgSrcName = "pre_landing_weather_007";
                break;
        //       冻雨（Freezing Rain）
            case 18:
            case 19:
                imgSrcName = "pre_landing_weather_008";
                break;
                
        //        未知
            default:
                imgSrcName = "pre_landing_weather_001";
                break;
        }
        return imgSrcName;
    }

    public static boolean getWeatherIsNight() {
        boolean isNight = true;
        int day = 6, night = 18;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new java.util.Date());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Day covers hours 7 to 18 inclusive: hour 6 is night, 7 is day, 18 is day, 19 is night;
        // the initial true is always overwritten.
        isNight = !(hour > day && hour <= night);
        return isNight;
    }

    /**
     * Deletes depth-first: children are removed before their directory, since deleting a non-empty
     * directory fails; delete results are ignored, so partial failures pass silently, and a
     * missing file returns at once.
     */
    public static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            String[] list = file.list();
            for (int i = 0; i < list.length; i++) {
                File temp = new File(file, list[i]);
                if (temp.isDirectory()) {
                    deleteFile(temp);
                }
                temp.delete();
            }
        }
        file.delete();
    }
    
    public static void deleteFile(String path) {
        // A null path is ignored.
        if (null != path) {
            File file = new File(path);
            deleteFile(file);
        }
    }

	public static void recycleDrawable(Drawable d) {
		// The instanceof test already excludes null; only a BitmapDrawable's bitmap is recycled,
		// and a bitmap that is already recycled is skipped.
		if(d!=null&&d instanceof BitmapDrawable){
			BitmapDrawable bd = (BitmapDrawable)d;
			if(bd.getBitmap()!=null&&!bd.getBitmap().isRecycled()){
				bd.getBitmap().recycle();
			}
		}
	}

    public static void recycleBitmap(Bitmap b) {
        // A null or already recycled bitmap is left alone.
        if(b!=null&&!b.isRecycled()){
            b.recycle();
        }
    }

	public static String handleJsonFileName(String jsonName) {
		String name = jsonName;
		// The suffix check is case-sensitive: "config" becomes "config.json", "config.json" is
		// unchanged, and "A.JSON" becomes "A.JSON.json".
		if (!name.endsWith(".json")) {
			name += ".json";
		}
		return name;
	}

	public static boolean isApplicationSentToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is examined; an empty list counts as not in the background.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// True only when the top activity belongs to a package other than this context's.
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Shows the expired-session message. Cancel closes the dialog. Confirm starts SignInActivity
	 * from the given context and then dismisses the dialog. setCancelable(true) also lets the back
	 * key close it without signing in.
	 */
	public static void showTipDialog(final Context context) {
        final TipDialog tipDialog = new TipDialog(context, R.style.MyDialog);
        tipDialog.setMsg(context.getResources().getString(R.string.sid_expired));
        tipDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.cancel();
            }
        });
        tipDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SignInActivity.class);
                context.startActivity(intent);
                tipDialog.dismiss();
            }
        });
        tipDialog.setCancelable(true);
        tipDialog.show();
    }
}
