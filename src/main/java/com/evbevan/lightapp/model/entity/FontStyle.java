/*
 * Lazily loads two typefaces from the app's assets and caches each in a static field, so later
 * calls reuse the same Typeface object.
 */
package com.evbevan.lightapp.model.entity;

import android.content.Context;
import android.graphics.Typeface;

public class FontStyle {
	public static Typeface typeFace = null;
	public static Typeface typeFace_1 = null;

	public static Typeface font(Context context) {
		// Only the first call's context is used for loading. Later calls ignore the context they
		// are passed.
		if(typeFace == null){
			typeFace=Typeface.createFromAsset(context.getAssets(),"fonts/RTWSYueGoTrial-Regular.otf");
		}
		return typeFace;
	}
	
	public static Typeface font_1(Context context) {
		if(typeFace_1==null){
			typeFace_1=Typeface.createFromAsset(context.getAssets(),"fonts/DroidSansFallback.ttf");
		}
		return typeFace_1;
	}
}
