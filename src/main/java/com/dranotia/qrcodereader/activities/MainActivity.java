/*
 * Hosts the app's two pages, scanning and history, behind a bottom bar that switches a
 * non-swipeable pager and shows or hides a search action that filters the history list. onCreate
 * builds the toolbar and drawer toggle, then the pager and bottom bar, then updates the rate-us
 * counters in AnalyticsPrefs. It may then show the rate-us dialog and adjust the side menu, and it
 * finally registers a receiver for rate-us broadcasts that onDestroy unregisters. Tab switches
 * count toward an interstitial that is shown at most once every three minutes. The keep_screen_on
 * preference makes onResume set the window flag after a one-second delay and onPause clear it.
 */
package com.dranotia.qrcodereader.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Lifecycle;

import app.menu.Row;
import app.menu.SideMenuHeader;
import com.applib.base.utils.AnalyticsPrefs;
import com.rennenia.applib.activity.BaseActivity;
import com.dranotia.qrcodereader.views.NonSwipeableViewPager;
import com.dranotia.qrcodescanner.R;
import app.settings.SettingsDialog;
import app.ui.HistoryFragment;
import app.ui.ScanFragment;
import app.receivers.RateUsReceiver;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.concurrent.TimeUnit;

/**
 * onCreateOptionsMenu registers this activity as the search view's query listener; of the
 * overrides below, only onQueryTextChange acts on the query.
 */
public class MainActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private Toolbar toolbar;
    private BottomBar bottomBar;
    private NonSwipeableViewPager contentPager;
    private SectionsPagerAdapter pagerAdapter;
    private RateUsReceiver rateUsReceiver;

    /**
     * Assigned by the pager adapter when it builds or restores page 0 and null until then, so
     * every use checks it first.
     */
    private ScanFragment scanFragment;
    /**
     * Assigned by the pager adapter when it builds or restores page 1 and null until then;
     * reloadHistory and onQueryTextChange both check it before use.
     */
    private HistoryFragment historyFragment;
    /**
     * Assigned only in onCreateOptionsMenu, so the tab listener null-checks it before toggling
     * visibility.
     */
    private MenuItem searchMenuItem;
    private View loaderView;
    /**
     * Kept in step with the window flag by enableKeepScreenOn and disableKeepScreenOn and read
     * through getKeepScreenOn.
     */
    private boolean keepScreenOn;
    /**
     * Set to true in onResume once the delayed enable is scheduled, and exposed through
     * getKeepScreenOnPending.
     */
    private boolean keepScreenOnPending;
    /**
     * The first selection of the scan tab only sets this field; later scan selections call
     * maybeShowInterstitial.
     */
    private boolean scanTabVisited;


    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActivity from BaseActivity stands in for super.onCreate, which is why
        // MissingSuperCall is suppressed; the layout is set only after it.
        super.initActivity(savedInstanceState, 1909, 0, 0);
        setContentView(com.dranotia.qrcodescanner.R.layout.activity_main_content);

        setupToolbar();
        // Creates the pager, its adapter and the tab listener; contentPager is null before this
        // call.
        setupBottomBar();

        //RATE_US
        AnalyticsPrefs.getPreferences(this).edit().putInt("APP_OPEN_TIME", AnalyticsPrefs.getPreferences(this)
                .getInt("APP_OPEN_TIME", 0) + 1).apply();

        // The first launch time is stored once, with zero meaning not yet stored, so later
        // launches keep the original value.
        if (AnalyticsPrefs.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0) == 0) {
            AnalyticsPrefs.getPreferences(this).edit().putLong("APP_FIRST_ENTER_TIME",
                    System.currentTimeMillis()).apply();
        }

        // Shows the rate-us dialog only when more than 20 hours have passed since the first
        // launch, the open count is above 1, the dialog was not shown before, and both the base
        // class and AnalyticsPrefs allow it. Example: first launch at hour 0 and second launch at
        // hour 21 gives 21 > 20 and a count of 2 > 1, because the counter was incremented just
        // above.
        if (AnalyticsPrefs.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0) != 0 &&
                System.currentTimeMillis() - AnalyticsPrefs.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0)
                        > TimeUnit.HOURS.toMillis(20) &&
                AnalyticsPrefs.getPreferences(this).getInt("APP_OPEN_TIME", 0) > 1 &&
                !AnalyticsPrefs.getPreferences(this).getBoolean("RATE_US_SHOWN", false) && isRateUsEnabled() &&
                AnalyticsPrefs.shouldAskForRating(this)) {

            showRateUsDialog();
            // Saved straight after showing so the dialog never reappears through this path on
            // later launches.
            AnalyticsPrefs.getPreferences(this).edit().putBoolean("RATE_US_SHOWN", true).apply();
        }

        // RATE_US_CANCELED defaults to true here, so once the dialog has been shown the about item
        // is added unless that key was stored as false.
        if (AnalyticsPrefs.getPreferences(this).getBoolean("RATE_US_SHOWN", false)
                && AnalyticsPrefs.getPreferences(this).getBoolean("RATE_US_CANCELED", true)){
            addAboutMenuItem();
        }


        // The receiver handles the three rate-us outcome broadcasts; it is registered on every
        // onCreate and must stay paired with the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_rate_us_rated_clicked");
        intentFilter.addAction("broadcast_rate_us_cancel_clicked");
        intentFilter.addAction("broadcast_rate_us_low_rate_clicked");
        rateUsReceiver = new RateUsReceiver(this);
        registerReceiver(rateUsReceiver, intentFilter);
    }

    /**
     * Returns the banner container height in pixels: 0 for premium or ad-free users, otherwise a
     * dp size chosen from the screen height in dp, where exactly 400 and 720 both get 50. Example:
     * 1920 px at density 3 gives 640 dp, so 50 dp is chosen, which converts to 150 px.
     */
    private int computeAdvertHeight() {
        if (AnalyticsPrefs.isPremium(this) || AnalyticsPrefs.isAdFree(this)) {
            return 0;
        }

        int heightDp;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height = Math.round(metrics.heightPixels / metrics.density);
        if (height > 720) {
            heightDp = 90;
        } else if (height < 400) {
            heightDp = 32;
        } else {
            heightDp = 50;
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, metrics));
    }

    /**
     * Makes the toolbar the support action bar, then builds a drawer toggle linking it to the
     * drawer layout supplied by BaseActivity, with open and close description strings.
     */
    private void setupToolbar() {
        toolbar = findViewById(com.dranotia.qrcodescanner.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new
                ActionBarDrawerToggle(this, getDrawerLayout(), toolbar, com.dranotia.qrcodescanner.R.string.open_drawer,
                com.dranotia.qrcodescanner.R.string.close_drawer);
        getDrawerLayout().addDrawerListener(toggle);
        toggle.syncState();
    }

    private void setupBottomBar() {
        // Find the view pager that holds the tab fragments
        contentPager = findViewById(com.dranotia.qrcodescanner.R.id.content_pager);

        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set the adapter onto the view pager
        contentPager.setAdapter(pagerAdapter);

        // Stored so showLoadingView and hideLoadingView can toggle it; both null-check it.
        loaderView = findViewById(com.dranotia.qrcodescanner.R.id.loader_view);

        bottomBar = findViewById(com.dranotia.qrcodescanner.R.id.bottom_bar);
        // Tab choice drives the pager page, the search item and interstitial counting. The scan
        // tab hides search, while the history tab turns off the torch first, shows search and
        // always counts.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == com.dranotia.qrcodescanner.R.id.tab_scan) {
                    contentPager.setCurrentItem(0, true);
                    if (searchMenuItem != null) {
                        searchMenuItem.setVisible(false);
                    }
                    if (!scanTabVisited) {
                        scanTabVisited = true;
                    } else {
                        maybeShowInterstitial();
                    }
                } else if (tabId == com.dranotia.qrcodescanner.R.id.tab_history) {
                    if (scanFragment != null) {
                        // The torch is switched off before the scan page is left.
                        scanFragment.turnOffTorch();
                    }
                    contentPager.setCurrentItem(1, true);
                    if (searchMenuItem != null) {
                        searchMenuItem.setVisible(true);
                    }
                    maybeShowInterstitial();
                }
            }
        });
    }

    /**
     * Counts tab switches in the default preferences. The first two calls only raise the counter
     * to 1 and then 2. From the third call on, an ad is shown if at least three minutes have
     * passed since the last one, which resets the counter to 0 and stores the time. Within three
     * minutes nothing is written, so the counter stays at 2 and the next switch tries again.
     */
    private void maybeShowInterstitial() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        int counter = pref.getInt("inter_button_counter", 0);
        if (counter >= 2) {
            boolean showInterstitial = true;
            long lastShowTime = pref.getLong("inter_button_last_show_time", 0);
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastShowTime < TimeUnit.MINUTES.toMillis(3)) {
                showInterstitial = false;
            }
            if (showInterstitial) {
                edit.putInt("inter_button_counter", 0);
                edit.putLong("inter_button_last_show_time", currentTime);
                // commit writes synchronously, so the reset counter and time are stored before the
                // ad is requested.
                edit.commit();
                showInterstitialAd(true);
            }
        } else {
            edit.putInt("inter_button_counter", counter + 1);
            edit.commit();
        }
    }

    /**
     * Does nothing until the adapter has created the history page.
     */
    public void reloadHistory() {
        if (historyFragment != null) {
            historyFragment.reload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.dranotia.qrcodescanner.R.menu.search_menu, menu);

        searchMenuItem = menu.findItem(com.dranotia.qrcodescanner.R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        searchView.setOnQueryTextListener(this);

        // Hides search when the pager is missing or on the scan page, the same state the tab
        // listener sets on later switches.
        if (contentPager != null) {
            if (contentPager.getCurrentItem() == 0) {
                searchMenuItem.setVisible(false);
            }
        } else {
            searchMenuItem.setVisible(false);
        }

        return true;
    }


    /**
     * The layout is inflated with the drawer layout as parent for sizing but is not attached. The
     * version label falls back to the version_about string if package info cannot be read;
     * otherwise it is "v " followed by versionName, a dot and the applib_version integer, e.g. "v
     * 2.1.7" for 2.1 and 7.
     */
    private void showAboutDialog() {
        View dialogContentLayout = LayoutInflater.from(this).inflate(com.dranotia.qrcodescanner.R.layout.dialog_about_us, getDrawerLayout(), false);

        String versionName = getString(com.dranotia.qrcodescanner.R.string.version_about);

        try {
            versionName = "v " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "."
                    + getResources().getInteger(com.dranotia.qrcodescanner.R.integer.applib_version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) dialogContentLayout.findViewById(com.dranotia.qrcodescanner.R.id.about_version)).setText(versionName);
        ((TextView) dialogContentLayout.findViewById(com.dranotia.qrcodescanner.R.id.about_us_www)).setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) dialogContentLayout.findViewById(com.dranotia.qrcodescanner.R.id.about_email_exa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser for an email to support whose body ends with a footer holding
                // the app name, the version in the same form without the "v " prefix, the OS
                // release and the device model.
                String versionName = getString(com.dranotia.qrcodescanner.R.string.version_about);
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "."
                            + getResources().getInteger(com.dranotia.qrcodescanner.R.integer.applib_version);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String[] recipients = new String[1];
                recipients[0] = "help@support.example";

                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, recipients);
                email.putExtra(Intent.EXTRA_TEXT, "\n\n--------------------------------------------------\n"
                        + "APP: " + getString(com.dranotia.qrcodescanner.R.string.app_name) + " v." + versionName + "\n" + "Version: " + Build.VERSION.RELEASE + "\n" + "Model: " + Build.MODEL);
                startActivity(Intent.createChooser(email, ""));
            }
        });

        new AlertDialog.Builder(this)
                .setView(dialogContentLayout)
                .setNegativeButton(com.dranotia.qrcodescanner.R.string.close, null)
                .create().show();
    }

    private void showSettingsDialog() {
        SettingsDialog settingsDialog = new SettingsDialog();
        settingsDialog.show(getSupportFragmentManager(), "SettingsDialog");
    }

    /**
     * Sizes and colours the banner container before BaseActivity's own setup runs; a height of 0
     * collapses it for premium or ad-free users.
     */
    @Override
    protected void setupAdvertLayout() {
        View mainAdvertLayout = findViewById(com.dranotia.qrcodescanner.R.id.main_advert_layout);
        if (mainAdvertLayout != null) {
            mainAdvertLayout.getLayoutParams().height = computeAdvertHeight();
            mainAdvertLayout.setBackgroundColor(ContextCompat.getColor(this, com.dranotia.qrcodescanner.R.color.colorBlack));
        }
        super.setupAdvertLayout();
    }

    @Override
    protected void onSideMenuItemClick(int id) {
        // Base handling always runs first; any id not listed gets no local action.
        super.onSideMenuItemClick(id);
        // Side menu item ids: settings, about us, rate us
        switch (id) {
            case 1000:
                showSettingsDialog();
                break;
            case 1400:
                showAboutDialog();
                break;
            case 1500:
                showRateUsDialog();
                break;
        }
    }

    @Override
    protected String getMarketUri() {
        return getString(com.dranotia.qrcodescanner.R.string.applib_app_market_uri);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Logs the query and passes it to the history page's filter when that page exists; always
     * returns false.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        Log.d("CodeReader", "Query: " + query);
        if (historyFragment != null) {
            historyFragment.filter(query);
        }

        return false;
    }

    public boolean getKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean getKeepScreenOnPending() {
        return keepScreenOnPending;
    }

    /**
     * The field and the window flag change together, so getKeepScreenOn matches the window state.
     */
    public void enableKeepScreenOn() {
        keepScreenOn = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableKeepScreenOn() {
        keepScreenOn = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home item is only logged and consumed here.
            case android.R.id.home:
                Log.d("CodeReader", "home");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void hideLoadingView() {
        if (loaderView != null) {
            loaderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected SideMenuHeader createSideMenuHeader() {
        return new SideMenuHeader.Builder(this, R.drawable.logo, R.string.header_title)
                .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                .build();
    }

    @Override
    protected boolean hasSideMenu() {
        return true;
    }

    @Override
    protected boolean hasBannerAd() {
        return true;
    }

    @Override
    protected void showLoadingView() {
        if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }
    }

    public void addAboutMenuItem() {
        // Rebuilds the about entry under id 1400 with the third argument true, then adds a hidden
        // default row under id 1500.
        removeSideMenuItem(1400);

        addSideMenuItem(1400,
                createSideMenuItem(com.dranotia.qrcodescanner.R.drawable.applib_ic_about_us, com.dranotia.qrcodescanner.R.string.applib_sidemenu_about_us_button, true));

        Row.RowBuilder row = Row.RowBuilder.createDefault(this);
        row.setVisible(false);
        addSideMenuItem(1500, row.build());
    }

    public void addSideMenuItemsWithoutRateUs() {
        // Rebuilds the about entry with the third argument false and removes id 1500 outright
        // instead of adding a hidden row.
        removeSideMenuItem(1400);

        addSideMenuItem(1400,
                createSideMenuItem(com.dranotia.qrcodescanner.R.drawable.applib_ic_about_us, com.dranotia.qrcodescanner.R.string.applib_sidemenu_about_us_button, false));

        removeSideMenuItem(1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared only when the preference is on; with it off, the flag is left as it
        // is.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            disableKeepScreenOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the preference on, the pending field is raised, and a background thread waits one
        // second and then enables the flag on the UI thread unless the activity has paused since.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            keepScreenOnPending = true;
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    try {
                        // An interruption is ignored; the flag is still enabled afterwards.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    runOnUiThread(new Runnable() {

                        public void run() {
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                enableKeepScreenOn();
                            }
                        }
                    });
                }
            });
            thread.start();
        }

        // Runs on every resume, whatever the preference.
        hideLoadingView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(rateUsReceiver);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Always two pages, scan at 0 and history at 1, the same indices the tab listener switches
         * to.
         */
        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Each call creates a new fragment and overwrites the activity's field, so the field
         * refers to the most recently built instance; any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    scanFragment = new ScanFragment();
                    return scanFragment;
                case 1:
                    historyFragment = new HistoryFragment();
                    return historyFragment;
                default:
                    return null;
            }
        }

        /**
         * A page restored with the activity, e.g. after rotation, comes from the fragment manager
         * without getItem, so the activity's field is set here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                scanFragment = (ScanFragment) fragment;
            } else if (position == 1) {
                historyFragment = (HistoryFragment) fragment;
            }
            return fragment;
        }
    }
}
