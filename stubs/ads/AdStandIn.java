/*
 * Stand-in for the ad SDKs (banner and interstitial), which this build does not rebuild: the banner
 * is a plain placeholder view, and every interstitial request answers "no ad" on the main thread.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdStandIn {

    public interface InterstitialListener {
        void onAnswered(boolean adShown);
    }

    private AdStandIn() {
    }

    public static View createBanner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        return banner;
    }

    public static void requestInterstitial(Context context, InterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAnswered(false));
    }
}
