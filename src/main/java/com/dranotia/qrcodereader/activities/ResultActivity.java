/*
 * Shows a list of result rows passed in through the intent, under a toolbar whose home item acts
 * as back. onCreate calls initActivity, sets the layout and builds the list, and finishes at once
 * if there is no row_models extra. Context menu choices are matched by title against string
 * resources and sent to the adapter's action for the selected row's value. The banner is sized as
 * on the main screen, and the keep_screen_on preference is applied one second after resume and
 * cleared on pause.
 */
package com.dranotia.qrcodereader.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applib.base.utils.AnalyticsPrefs;
import com.rennenia.applib.activity.BaseActivity;
import com.dranotia.qrcodescanner.R;
import app.history.ResultAdapter;

import java.util.ArrayList;

public class ResultActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView resultRecyclerView;
    private ResultAdapter resultAdapter;


    private void setupResultList() {
        // The toolbar must be the support action bar before getSupportActionBar is used below.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // row_models is required and title is optional; without a title the action bar title is
        // not changed here.
        if (getIntent().hasExtra("row_models")) {
            if (getIntent().hasExtra("title")) {
                getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            }

            // The rows are read as a raw list of parcelables and handed to ResultAdapter together
            // with two null arguments.
            ArrayList rowModels = getIntent().getParcelableArrayListExtra("row_models");

            resultRecyclerView = findViewById(R.id.contact_recycler_view);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            resultRecyclerView.setLayoutManager(llm);

            resultAdapter = new ResultAdapter(this, rowModels, null, null);
            resultRecyclerView.setAdapter(resultAdapter);

        } else {
            // With no rows to show, the activity closes.
            finish();
        }
    }

    /**
     * Uses the same sizing rule as the main screen: 0 px for premium or ad-free users, otherwise
     * 90, 50 or 32 dp by screen height in dp. Example: a screen 360 dp tall gives 32 dp, which is
     * 64 px at density 2.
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

    @Override
    protected boolean hasBannerAd() {
        return true;
    }

    @Override
    protected void setupAdvertLayout() {
        View mainAdvertLayout = findViewById(R.id.main_advert_layout);
        if (mainAdvertLayout != null) {
            mainAdvertLayout.getLayoutParams().height = computeAdvertHeight();
            // Here the container takes the section background colour, set before the base setup
            // runs.
            mainAdvertLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSectionBackground));
        }
        super.setupAdvertLayout();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Titles are compared to localized strings ignoring case, so an item acts only if its
        // title equals one of them. Every branch uses the adapter's currently selected row value,
        // and every item, matched or not, then reaches the base handler.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.call))) {
            // dial number
            resultAdapter.dialNumber(resultAdapter.getSelectedItem().getTitle());
        } else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.open_in_browser))) {
            // open url
            resultAdapter.openUrl(resultAdapter.getSelectedItem().getTitle());
        } else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.send_email))) {
            resultAdapter.sendEmail(resultAdapter.getSelectedItem().getTitle(), "", "");
        } else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.send_text_message))) {
            // send sms
            resultAdapter.sendSms(resultAdapter.getSelectedItem().getTitle(), "");
        } else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.search_in_browser))) {
            // search in browser
            resultAdapter.searchInBrowser(resultAdapter.getSelectedItem().getTitle());
        } else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.copy_to_clipboard))) {
            // copy text to clip board
            resultAdapter.copyToClipboard(resultAdapter.getSelectedItem().getTitle());
        } else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.share))) {
            // share text
            resultAdapter.shareText(resultAdapter.getSelectedItem().getTitle());
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActivity stands in for super.onCreate; the layout must be set before
        // setupResultList looks up the toolbar and the list.
        super.initActivity(savedInstanceState, 885, 0, 0);
        setContentView(R.layout.activity_contact);
        setupResultList();
    }

    public void enableKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item goes back.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared only when the preference is on.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            disableKeepScreenOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            // No pending state is tracked here: the thread sleeps one second and then sets the
            // flag on the UI thread if the activity is still resumed.
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    try {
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
    }
}
