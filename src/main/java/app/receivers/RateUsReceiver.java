/*
 * Reacts to rate-us broadcasts by rebuilding the host activity's side menu. The activity passed in
 * must be a MainActivity, because each handled action casts it. Any other action falls to the
 * default branch and does nothing.
 */
package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.applib.base.utils.AnalyticsPrefs;

import com.dranotia.qrcodereader.activities.MainActivity;

public class RateUsReceiver extends BroadcastReceiver {
    private final Activity activity;

    public RateUsReceiver(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(intent != null) {
            switch(intent.getAction()) {
                case "broadcast_rate_us_cancel_clicked":
                    ((MainActivity)activity).addAboutMenuItem();
                    break;
                case "broadcast_rate_us_rated_clicked":
                case "broadcast_rate_us_low_rate_clicked":
                    // The rated and low-rate outcomes both clear RATE_US_CANCELED before the menu
                    // is rebuilt without the rate-us entry. The cancel outcome leaves the flag
                    // untouched.
                    AnalyticsPrefs.getPreferences(activity).edit().putBoolean("RATE_US_CANCELED", false).apply();
                    ((MainActivity)activity).addSideMenuItemsWithoutRateUs();
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }
}
