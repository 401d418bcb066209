/*
 * Base class for helpers that hold an Android Context and look up resource IDs by name within the
 * app's own package.
 */
package com.evbevan.lightapp.model.api;

import android.content.Context;
import android.content.res.Resources;

public class BaseDataHepler {

	protected Context mContext;

	public BaseDataHepler(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns 0 when no resource with this name and type exists, as Resources.getIdentifier does.
	 */
	protected int getResId(String name, String defType) {
		Resources mResources = mContext.getResources();
		String packageName = mContext.getApplicationInfo().packageName;
		return mResources.getIdentifier(name, defType, packageName);
	}
}
