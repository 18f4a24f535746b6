/*
 * Two stateless helpers: formatTime turns a millisecond count into a minutes:seconds label, and
 * openMarket sends a view intent for a package's store page.
 */
package com.android.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public final class AppUtils {

    /**
     * Formats a time in milliseconds as minutes and seconds, e.g. 185000 as "03:05".
     */
    public static String formatTime(int ms) {
        // Integer division drops the leftover milliseconds, and minutes are not wrapped into
        // hours: 3723000 gives 3723 seconds, shown as "62:03". Locale.US keeps the digits ASCII.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Opens the app's page in the market. The new-task flag lets it start from the application
     * context.
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app handles the market scheme, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }
}
