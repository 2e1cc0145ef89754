/*
 * Hands AppInstallReporter an AD_VIEW event array ordered as app key, ad id, then token, which
 * differs from the parameter order.
 */
package com.lorlevex.utils;

import android.content.Context;

import com.lorlevex.task.AppInstallReporter;

/**
 * Reports that an ad was viewed.
 */
public final class AdStatsSender {
	public static void sendStats(Context context, String appKey, String adSourceToken, String adId) {
		new AppInstallReporter(context).execute(new String[] { "AD_VIEW", appKey, adId, adSourceToken });
	}
}
