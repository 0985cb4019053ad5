package com.rennenia.applib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ads.AdStandIn;
import app.menu.MenuAdapter;
import app.menu.SideMenuHeader;
import app.menu.Row;
import com.applib.base.utils.AnalyticsPrefs;
import com.dranotia.qrcodescanner.R;

/**
 * Base of the app's screens. initActivity stands in for super.onCreate. With a side menu,
 * setContentView puts the layout into a DrawerLayout beside a list of rows keyed by id: the header
 * (key 0), settings (1000), about (1400) and rate us (1500), the last only until the user has
 * rated or given a low rating. With a banner, setupAdvertLayout runs once the layout is set. Ads
 * are not part of this build: the banner and the interstitial go through the stand-in in
 * stubs/ads, and premium or ad-free users get neither.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The three values passed to initActivity, kept as given; this version reads none of them.
     */
    private int[] initValues;
    private DrawerLayout drawerLayout;
    private MenuAdapter sideMenuAdapter;

    protected void initActivity(Bundle savedInstanceState, int first, int second, int third) {
        super.onCreate(savedInstanceState);
        initValues = new int[]{first, second, third};
    }

    @Override
    public void setContentView(int layoutResID) {
        if (hasSideMenu()) {
            drawerLayout = new DrawerLayout(this);
            getLayoutInflater().inflate(layoutResID, drawerLayout, true);
            int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
                    getResources().getDisplayMetrics()));
            drawerLayout.addView(createSideMenu(), new DrawerLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
            super.setContentView(drawerLayout);
        } else {
            super.setContentView(layoutResID);
        }
        if (hasBannerAd()) {
            setupAdvertLayout();
        }
    }

    private ListView createSideMenu() {
        SparseArray<Row> rows = new SparseArray<>();
        SideMenuHeader header = createSideMenuHeader();
        if (header != null) {
            // Built with its badge shown, as the adapter applies a row's colour only then.
            Row headerRow = new Row(header.getIcon(), header.getTitle(), header.getTextColor(), true);
            headerRow.setBackgroundColor(header.getBackgroundColor());
            rows.put(0, headerRow);
        }
        rows.put(1000, createSideMenuItem(R.drawable.applib_ic_settings, R.string.applib_sidemenu_settings_button, false));
        rows.put(1400, createSideMenuItem(R.drawable.applib_ic_about_us, R.string.applib_sidemenu_about_us_button, false));
        if (isRateUsEnabled() && AnalyticsPrefs.shouldAskForRating(this)) {
            rows.put(1500, Row.RowBuilder.createDefault(this).build());
        }
        sideMenuAdapter = new MenuAdapter(this, rows) {
            @Override
            public void onItemClick(int id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                onSideMenuItemClick(id);
            }
        };
        ListView sideMenu = new ListView(this);
        sideMenu.setBackgroundColor(Color.WHITE);
        sideMenu.setAdapter(sideMenuAdapter);
        return sideMenu;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected Row createSideMenuItem(int icon, int title, boolean badgeVisible) {
        return new Row.RowBuilder(this, icon, title).setVisible(badgeVisible).build();
    }

    protected void addSideMenuItem(int id, Row row) {
        sideMenuAdapter.putItem(id, row);
    }

    protected void removeSideMenuItem(int id) {
        sideMenuAdapter.removeItem(id);
    }

    /**
     * Called with the clicked row's id after the drawer is closed.
     */
    protected void onSideMenuItemClick(int id) {
    }

    /**
     * Each outcome is announced by a broadcast that RateUsReceiver handles; rating also opens the
     * market page.
     */
    protected void showRateUsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_rate, (dialog, which) -> {
                    sendRateUsBroadcast("broadcast_rate_us_rated_clicked");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUri())));
                })
                .setNeutralButton(R.string.rate_us_low_rate, (dialog, which) -> sendRateUsBroadcast("broadcast_rate_us_low_rate_clicked"))
                .setNegativeButton(R.string.cancel, (dialog, which) -> sendRateUsBroadcast("broadcast_rate_us_cancel_clicked"))
                .show();
    }

    private void sendRateUsBroadcast(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    /**
     * Puts the banner into main_advert_layout, unless the user is premium or ad-free.
     */
    protected void setupAdvertLayout() {
        ViewGroup advertLayout = findViewById(R.id.main_advert_layout);
        if (advertLayout != null && !AnalyticsPrefs.isPremium(this) && !AnalyticsPrefs.isAdFree(this)) {
            advertLayout.addView(AdStandIn.createBanner(this),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Asks for an interstitial, with the loading view shown until the answer comes when
     * withLoadingView is true.
     */
    protected void showInterstitialAd(boolean withLoadingView) {
        if (AnalyticsPrefs.isPremium(this) || AnalyticsPrefs.isAdFree(this)) {
            return;
        }
        if (withLoadingView) {
            showLoadingView();
        }
        AdStandIn.requestInterstitial(this, adShown -> hideLoadingView());
    }

    protected boolean isRateUsEnabled() {
        return true;
    }

    protected String getMarketUri() {
        return "market://details?id=" + getPackageName();
    }

    protected boolean hasSideMenu() {
        return false;
    }

    protected boolean hasBannerAd() {
        return false;
    }

    /**
     * Screens left through their toolbar's up arrow answer true.
     */
    protected boolean isBackEnabled() {
        return false;
    }

    protected SideMenuHeader createSideMenuHeader() {
        return null;
    }

    protected void showLoadingView() {
    }

    protected void hideLoadingView() {
    }
}
