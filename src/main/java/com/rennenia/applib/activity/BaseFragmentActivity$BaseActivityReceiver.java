/*
 * Forwards broadcasts to the activity it was built with, choosing by action string: a config
 * update reloads the feature flags from preferences, two close actions finish the activity, and
 * rate, share and ad-block actions each call the matching activity method.
 */
package com.rennenia.applib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseFragmentActivity$BaseActivityReceiver extends BroadcastReceiver
{
    final BaseFragmentActivity activity;

    public BaseFragmentActivity$BaseActivityReceiver(BaseFragmentActivity basefragmentactivity)
    {
        super();
        activity = basefragmentactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        switch (intent.getAction()) {
            case "a4u_config_updated": {
                // Falls back to default_server_features when no "Feat" value is stored.
                activity.server_features = activity.getPrefs().getInt("Feat", activity.default_server_features);
                break;
            }
            case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING":
            // Both close actions fall through to the same finish call.
            case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST":
                activity.finish();
                break;
            case "RATE_US_CLICKED":
                activity.onRateUsClicked();
                break;
            case "SHARE_SELECTED":
                activity.onShareAppSelected();
                break;
            case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK":
                activity.buyAdblock();
                break;
        }

    }
}
