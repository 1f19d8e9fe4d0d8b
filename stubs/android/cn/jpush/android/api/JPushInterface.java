package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (the push SDK's Android client, not served here). There is
 * no push service behind it: stopping and resuming only keep the user's choice (so the app shows
 * it correctly), tags, aliases, badges and open reports go nowhere, and the notification settings
 * open the system's settings page as the SDK does.
 */
public final class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_STOPPED = "push_stopped";

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /** Opens the system page of this app's notification settings. */
    public static void goToAppNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** No push service: the tags are not sent anywhere. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    /** No push service: nothing to clear. */
    public static void cleanTags(Context context, int sequence) {
    }

    /** No push service: nothing to delete. */
    public static void deleteAlias(Context context, int sequence) {
    }

    /** No push service: the badge is not changed. */
    public static void setBadgeNumber(Context context, int number) {
    }

    /** No push service: the open is not reported. */
    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
    }
}
