/*
 * Starts share intents for the share dialog. Video shares go through the three-argument
 * shareToPlatform into shareContent. shareContent builds an ACTION_SEND intent carrying the file
 * and looks for a matching activity in the platform's packages from getTargetPackages. It starts
 * that activity directly, or falls back to a system chooser. Text shares to Twitter go through the
 * two-argument overload into shareToTwitter, which tries the installed app, then
 * TwitterShareActivity, then a browser URL. buildShareText composes the message from the app name,
 * the static extraShareText and the market URL.
 */
package com.lordavia.electrodrumpad.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.market.MarketHelper;
import com.lordavia.electrodrumpad.share.TwitterShareActivity;
import com.lordavia.electrodrumpad.utils.Analytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    private static String youtubePackage = "com.google.android.youtube";
    private static String googlePlusPackage = "com.google.android.apps.plus";
    private static String facebookPackage = "com.facebook.katana";
    private static String instagramAltPackage = "com.instagram.androidfrewsvb";
    private static String instagramPackage = "com.instagram.android";
    /**
     * A mutable static shared by every caller. When it is non-null, buildShareText puts the app
     * name and this text at the front.
     */
    public static String extraShareText;

    public enum SharePlatform {
        SMS, EMAIL, FACEBOOK, TWITTER, GOOGLE_PLUS, YOUTUBE, SharePlatform, INSTAGRAM, OTHER
    }

    public enum ShareContentType {
        APP, IMAGE, VIDEO, CONTENT
    }

    /**
     * Every supported platform sends the file as VIDEO through shareContent. SMS, EMAIL, TWITTER
     * and SharePlatform throw a RuntimeException.
     */
    public static void shareToPlatform(Context context, SharePlatform platform, String videoPath) {
        switch (platform) {
            case FACEBOOK:
                shareContent(context, platform, ShareContentType.VIDEO, videoPath);
                break;
            case GOOGLE_PLUS:
                shareContent(context, platform, ShareContentType.VIDEO, videoPath);
                break;
            case YOUTUBE:
                shareContent(context, platform, ShareContentType.VIDEO, videoPath);
                break;
            case INSTAGRAM:
                shareContent(context, platform, ShareContentType.VIDEO, videoPath);
                break;
            case OTHER:
                shareContent(context, platform, ShareContentType.VIDEO, videoPath);
                break;
            default:
                throw new RuntimeException("not supprot type:" + platform);
        }
    }

    /**
     * TWITTER is passed on to shareToTwitter. Any platform without a case throws a
     * RuntimeException.
     */
    public static void shareToPlatform(Context context, SharePlatform platform) {
        switch (platform) {
            case FACEBOOK:
                break;
            case TWITTER:
                shareToTwitter(context);
                break;
            case GOOGLE_PLUS:
                break;
            default:
                throw new RuntimeException("not supprot platform:" + platform);
        }
    }

    /**
     * @param fromApp 为 true 时附带应用链接和描述
     */
    public static String buildShareText(Context context, boolean fromApp) {
        // Example: with extraShareText set to " rocks" and fromApp false, the result is app name +
        // " rocks\n". With extraShareText null and fromApp true, it is "\n" + market URL + "\n" +
        // description.
        StringBuffer sb = new StringBuffer();
        if (extraShareText != null) {
            sb.append(context.getString(R.string.app_name));
            sb.append(extraShareText);
            sb.append("\n");
        }
        if (fromApp) {//附带应用链接和描述
            sb.append("\n");
            sb.append(MarketHelper.getAppUrl(context));
            sb.append("\n");
            sb.append(context.getString(R.string.app_desc_music_pad));
        }
        return sb.toString();
    }

    private static void shareToTwitter(Context context) {
        String appendString = buildShareText(context, true);
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            boolean found = false;
            // 取得所有可用平台
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfo) {
                // The package name is lowercased and compared for an exact match. The first match
                // makes the intent explicit, so it opens that app directly with no chooser.
                if (info.activityInfo.packageName.toLowerCase().equals("com.twitter.android")) {
                    sendIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    found = true;
                    break;
                }
            }
            if (found) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, appendString);
                context.startActivity(sendIntent);
            } else {
                // The text is rebuilt without the app link, because the link goes into the
                // separate url parameter of the tweet URL.
                appendString = buildShareText(context, false) + context.getString(R.string.app_desc_music_pad);
                final String shareUrl = String.format("https://twitter.com/intent/tweet?url=%s&text=%s", MarketHelper.getAppUrl(context), appendString);
                Intent intent = new Intent(context, TwitterShareActivity.class);
                intent.putExtra("SHARE_URL", shareUrl);
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            final String shareUrl = String.format("https://twitter.com/intent/tweet?text=%s", encodeUrl(appendString));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
            context.startActivity(intent);
        }
        // Recorded on every path that returns normally, fallbacks included.
        trackShare("Twitter\u5206\u4eab", context);
    }

    /**
     * The content type chooses the MIME type and how the file is attached. For APP and CONTENT,
     * file is ignored and no extras are added. On Android N and later, the file goes out as a
     * FileProvider content URI, because raw file URIs can't be passed to other apps there. The
     * authority string must match a provider declared in the manifest.
     */
    private static void shareContent(Context context, SharePlatform platform, ShareContentType contentType, String file) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        switch (contentType) {
            case APP:
            case CONTENT:
                sendIntent.setType("text/plain");
                break;
            case IMAGE:
                sendIntent.setType("image/*");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces any flags already set rather than adding to them.
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setDataAndType(FileProvider.getUriForFile(context, "com.drumpad.launcherpad.djpad.minions.fileProvider", new File(file)), "image/*");
                } else {
                    sendIntent.setDataAndType(Uri.fromFile(new File(file)), "image/*");
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                break;
            case VIDEO:
                sendIntent.setType("video/*");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.drumpad.launcherpad.djpad.minions.fileProvider", new File(file)));
                } else {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
                }
                break;
        }
        // A null or empty list skips the lookup and goes straight to the toast and chooser.
        List<String> targetPackages = getTargetPackages(platform);
        if (targetPackages != null && targetPackages.size() > 0) {
            try {
                // Flags 0 asks for every activity that matches the intent, not only the
                // default-category ones.
                List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(sendIntent, 0);
                for (ResolveInfo resolveInfo : info) {
                    String resolvedName = resolveInfo.activityInfo.packageName;
                    Logger.debug("resolvedName:" + resolvedName);
                    if (targetPackages.contains(resolvedName)) {
                        // For Google Plus, the first activity found in its package must be the
                        // GatewayActivity. Otherwise the loop stops and the share falls back to
                        // the chooser, without trying later activities.
                        if (targetPackages.contains(googlePlusPackage) && !resolveInfo.activityInfo.name.contains("GatewayActivity")) {
                            break;//GooglePlus 只接受 GatewayActivity，否则改用选择器
                        }
                        sendIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        context.startActivity(sendIntent);
                        // Returning here skips the "not supported" toast and the chooser.
                        return;
                    }
                }
            } catch (Exception e) {
                // A failing query or start is only logged, and the code falls through to the
                // chooser.
                Logger.warn("ShareUtils", "shareToByPackageName", e);
            }
        }
        // Reached when no target package matched or the direct start failed. The chooser then
        // lists every app that can handle the intent.
        Toast.makeText(context, R.string.not_support_share_mode, Toast.LENGTH_LONG).show();
        context.startActivity(Intent.createChooser(sendIntent, "Share to"));
    }

    /**
     * Returns null for platforms with no fixed app, and a non-empty list otherwise. INSTAGRAM
     * lists two package names, and a match on either one is accepted.
     */
    private static List<String> getTargetPackages(SharePlatform platform) {
        List<String> pkgs = new ArrayList<>();
        switch (platform) {
            case SMS:
                return null;
            case EMAIL:
                return null;
            case FACEBOOK:
                pkgs.add(facebookPackage);
                return pkgs;
            case TWITTER:
                return null;
            case GOOGLE_PLUS:
                pkgs.add(googlePlusPackage);
                return pkgs;
            case YOUTUBE:
                pkgs.add(youtubePackage);
                return pkgs;
            case SharePlatform:
                return null;
            case INSTAGRAM:
                pkgs.add(instagramAltPackage);
                pkgs.add(instagramPackage);
                return pkgs;
            case OTHER:
                return null;
            default:
                return null;
        }
    }

    /**
     * Encodes form-style, so spaces become '+'. For example, "a b&c" becomes "a+b%26c". UTF-8 is
     * always available in Java, so the catch is not expected to run.
     */
    public static String encodeUrl(String param) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + param);
        }
        return encoded;
    }

    private static void trackShare(String action, Context context) {
        // The event is sent with an empty label.
        Analytics.getInstance().trackEvent("\u5206\u4eab", action, "");
    }

}
