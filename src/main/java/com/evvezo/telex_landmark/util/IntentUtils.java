/*
 * Reads the stored badge count and broadcasts it with the package name and the launcher activity's
 * class name, so a launcher that handles this action can draw the number on the right icon. A
 * launcher without a receiver for the action gets nothing.
 */
package com.evvezo.telex_landmark.util;

import android.content.Context;
import android.content.Intent;

/**
 * Puts the unread count kept by Store_pref on the app's launcher icon, through the badge broadcast
 * that launchers with badges listen for.
 */
public class IntentUtils {

    public static void setBadge(Context context) {
        // The launch intent supplies the class name of the activity whose icon carries the badge.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", new Store_pref(context).get_BAdgeCount().intValue());
        badge.putExtra("badge_count_package_name", context.getPackageName());
        badge.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(badge);
    }
}
