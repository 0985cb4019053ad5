package com.applib.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preference file: the rate-us counters and flags, the analytics choice, and the
 * purchase flags. Billing is not part of this build, so nothing sets the purchase flags and the
 * app stays unpaid.
 */
public final class AnalyticsPrefs {

    private AnalyticsPrefs() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Asks until the user has rated or given a low rating, which RateUsReceiver stores as
     * RATE_US_CANCELED false.
     */
    public static boolean shouldAskForRating(Context context) {
        return getPreferences(context).getBoolean("RATE_US_CANCELED", true);
    }

    public static boolean isPremium(Context context) {
        return getPreferences(context).getBoolean("premium", false);
    }

    public static boolean isAdFree(Context context) {
        return getPreferences(context).getBoolean("ad_free", false);
    }

    public static boolean isAnalyticsEnabled(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean("analytics_enabled", defaultValue);
    }

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("analytics_enabled", enabled).apply();
    }
}
