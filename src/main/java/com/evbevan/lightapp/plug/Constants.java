/*
 * Holds values shared across the plug-in loader: screen size and download path set while the app
 * runs, the name of the jar, the class to load from it, and fixed ARGB colors.
 */
package com.evbevan.lightapp.plug;

public class Constants
{
	public static  int 		screen_width;
	public static  int 		screen_height;
	public static String 	DOWNLOAD_PATH;
	
	public final static String JarName = "dynamic.jar";
	public final static String ClassName = "com.evbevan.lightapp.plug.packInjar.PlugInJar";
	
	/**
	 * Classpath resource path of the bundled jar, read by JarController when no private copy
	 * exists yet.
	 */
	public final static String res = "com/evbevan/lightapp/plug/" + JarName;
	
	/********************** 颜色 *****************************/
	public static final int BACKGOUND_COLOR 		= 0xFFFFFFFF; //背景色--白色
	public static final int GRAY 					= 0xFF7B7B7B; //灰色
	public static final int GRAY_WHITE 			= 0xFFF5F5F5; //灰白
	public static final int LABEL_COLOR_GRAY 		= 0xFF7B7B7B; //文字色灰
	public static final int LABEL_COLOR_BLACK 	= 0xFF000000; //文字色黑
	public static final int GREEN 				= 0xFF2AD0A0; //绿色
	public static final int GREEN_SELECT 			= 0xFF12AB82; //绿色-选中
}
