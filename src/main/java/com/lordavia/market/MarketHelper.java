package com.lordavia.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.util.BroadcastHelper;

import java.util.List;

/**
 * Desc: 打开市场或商店的帮助类<br>
 */
public class MarketHelper {

	/**
	 * Open market or store by given uri link
	 *
	 * @param context
	 * @param urlPrefix
	 * @param appId
	 */
	private static void openStoreLink(Context context, String urlPrefix, String appId) {
		// urlPrefix sets the store scheme here. Below, it also decides which web fallback is used.
		String url = urlPrefix + appId;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		//check for google play store
		PackageManager manager = context.getPackageManager();
		// Only the Play Store app is targeted. Other apps that can handle market links are
		// ignored.
		List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
		for (ResolveInfo info : list) {
			if ("com.android.vending".equals(info.activityInfo.packageName)) {
				// Pinning the package opens the store directly, without a chooser.
				intent.setPackage("com.android.vending");
				context.startActivity(intent);
				return;
			}
		}
		//open web store link
		url = "https://play.google.com/store/apps/details?id=";
		if (urlPrefix.contains("search")) {
			//search app by developer
			url = "https://play.google.com/store/search?q=pub:";
		}
		url += appId;
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If nothing handles the web URL either, startActivity throws ActivityNotFoundException.
		context.startActivity(intent);
	}

	/**
	 * Rate app in google play store
	 *
	 * @param context
	 */
	public static void rateApp(Context context) {
		// The commented flag is written before the store opens, so it stays set even if no store
		// or browser launches.
		SharedPreferences.Editor editor = context.getSharedPreferences(PrefKeys.preDefaultKey,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(PrefKeys.isCommentedKey, true);
		editor.apply();

		BroadcastHelper.sendRateBroadcast();
		openStoreLink(context, "market://details?id=", context.getPackageName());
	}

	/**
	 * Open app page in google play store
	 *
	 * @param context
	 * @param packageName
	 */
	public static void openAppPage(Context context, String packageName) {
		openStoreLink(context, "market://details?id=", packageName);
	}

	/**
	 * Open website to check details
	 *
	 * @param context
	 */
	public static void openWebsite(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://app-website.example/"));
		context.startActivity(intent);
	}

	/**
	 * Open developer Page in google play store
	 *
	 * @param context
	 */
	public static void openDeveloperStore(Context context) {
		openStoreLink(context, "market://search?q=pub:", "Sample Developer");
	}

	/**
	 * Get current app's url in play store
	 *
	 * @param context
	 * @return
	 */
	public static String getAppUrl(Context context) {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}
}
