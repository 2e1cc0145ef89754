/*
 * Shows an exit popup activity when the network is available and otherwise finishes the calling
 * activity directly. The target activity is kept in a static field so finishPopup can close it
 * later, and the app key is shared by all instances. Both constructors run init with no
 * attributes, then store either the LorleVex key or the one passed in.
 */
package com.lorlevex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.lorlevex.LorleVex;
import com.lorlevex.activities.LorleVexExitPopupActivity;
import com.lorlevex.util.CommonUtils;

public class LorleVexExitPopup {
	private static Activity activity;
	private static String appKey;
	/**
	 * The default colour, replaced by a non-empty LorleVex header colour and passed to the popup
	 * activity as the "background_color" extra.
	 */
	private String backgroundColor = "#ff58595b";
	private Context context;

	public LorleVexExitPopup(Context context) {
		this.context = context;
		init(null);
		storeAppKey(LorleVex.getInstance(context).getAppKey());
	}

	public LorleVexExitPopup(Context context, String appKey){
		this.context = context;
		init(null);
		storeAppKey(appKey);
	}

	public static void finishPopup() {
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Keeps only the first non-null key. init assigns the key directly whenever LorleVex has a
	 * non-empty one, which bypasses this rule.
	 */
	private synchronized void storeAppKey(String newAppKey) {
		if (appKey == null && newAppKey != null) {
			LorleVexExitPopup.appKey = newAppKey;
		}
	}

	private void init(AttributeSet attrs){
		LorleVex instance = LorleVex.getInstance(context);
		if (!"".equals(instance.getAppKey())) {
			LorleVexExitPopup.appKey = instance.getAppKey();
		}
		if (!"".equals(instance.getHeaderColor())) {
			backgroundColor = instance.getHeaderColor();
		}

		int appKeyIndex = CommonUtils.indexOfAttribute(attrs, "app_key");
		if (appKeyIndex > 0) {
			this.storeAppKey(attrs.getAttributeValue(appKeyIndex));
		}
		int backgroundColorIndex = CommonUtils.indexOfAttribute(attrs, "backgroundColor");
		if (backgroundColorIndex > 0) {
			this.setPopupBackgound(attrs.getAttributeValue(backgroundColorIndex));
		}
	}

	public void mayBeShowExitPopup(Activity target) {
		if (!CommonUtils.isNetworkAvailable(target)) {
			target.finish();
			return;
		}
		// Overwrites any activity stored by an earlier call, so finishPopup reaches only the
		// latest target.
		LorleVexExitPopup.activity = target;
		if (CommonUtils.isNetworkAvailable(target)) {
			Intent intent = new Intent(target, LorleVexExitPopupActivity.class);
			intent.putExtra("background_color", backgroundColor);
			target.startActivity(intent);
		}
	}

	public void setPopupBackgound(String color) {
		this.backgroundColor = color;
	}
}
