/*
 * Shows a scanned calendar event as a list of rows and lets the user add the event to a calendar
 * or act on one row. It reuses the contact screen's layout, list view and menu. onCreate sets up
 * the base activity, inflates the layout and calls initViews, which builds a ResultAdapter from
 * the event and row models in the Intent. Toolbar and context menu actions are delegated to that
 * adapter. A keep_screen_on preference controls the screen-on flag, and the advert area is sized
 * from the display height.
 */
package com.dranotia.qrcodereader.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.applib.activity.BaseActivity;
import com.dranotia.qrcodescanner.R;
import com.applib.base.utils.AnalyticsPrefs;
import app.history.ResultAdapter;
import app.model.CalendarEvent;

import java.util.ArrayList;

public class EventActivity extends BaseActivity {

    /**
     * Exists only once initViews has found an event_model or row_models extra; both the add action
     * and the row actions depend on it.
     */
    private ResultAdapter adapter;

    private RecyclerView recyclerView;

    private Toolbar toolbar;

    /**
     * Comes from the event_model extra and is null when only row_models was sent.
     */
    private CalendarEvent eventModel;

    /**
     * The calendar insertion itself happens inside the adapter.
     */
    private void addEvent(){
        adapter.addCalendarEvent(eventModel);
    }

    /**
     * Gives the advert height in pixels: zero without adverts, otherwise 90 dp above 720 dp of
     * height, 32 dp below 400 dp, and 50 dp in between. Example: 800 px at density 2 is 400 dp,
     * which is not below 400, so 50 dp, or 100 px.
     */
    private int getAdvertHeight() {
        if(AnalyticsPrefs.isPremium(this) || AnalyticsPrefs.isAdFree(this)){ // no advert
            return 0;
        }else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int heightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
            int advertHeightDp = 50;
            if (heightDp > 720) {
                advertHeightDp = 90;
            } else if (heightDp < 400) {
                advertHeightDp = 32;
            }
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, advertHeightDp, displayMetrics));

        }
    }

    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.event);
        // Closes the screen only if neither extra exists; one extra alone is enough to build the
        // list.
        if(!getIntent().hasExtra("row_models") && !getIntent().hasExtra("event_model")){
            finish();
        }else {
            eventModel = getIntent().getParcelableExtra("event_model");

            ArrayList models = getIntent().getParcelableArrayListExtra("row_models");

            // The view ids and layout are shared with the contact screen.
            recyclerView = findViewById(R.id.contact_recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            // The event goes in the last constructor slot and the contact slot is null, the
            // reverse of the contact screen.
            adapter = new ResultAdapter(this, models, null, eventModel);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void setupAdvertLayout(){
        View advertLayout = findViewById(R.id.main_advert_layout);
        // The height is applied before the base advert setup, and only if the layout contains the
        // container.
        if(advertLayout != null){
            advertLayout.getLayoutParams().height = getAdvertHeight();
            advertLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSectionBackground));
        }
        super.setupAdvertLayout();
    }

    public void keepScreenOn(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void clearKeepScreenOn(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items are told apart by their localized titles, ignoring case, not by id. Each one
        // passes the selected row's title to the matching adapter action.
        if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.call))){
            adapter.dialNumber(adapter.getSelectedItem().getTitle());
        }else if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.open_in_browser))){
            adapter.openUrl(adapter.getSelectedItem().getTitle());
        }else if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.send_email))){
            adapter.sendEmail(adapter.getSelectedItem().getTitle(), "", "");
        }else if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.send_text_message))){
            adapter.sendSms(adapter.getSelectedItem().getTitle(), "");
        }else if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.search_in_browser))){
            adapter.searchInBrowser(adapter.getSelectedItem().getTitle());
        }else if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.copy_to_clipboard))){
            adapter.copyToClipboard(adapter.getSelectedItem().getTitle());
        }else if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.share))){
            adapter.shareText(adapter.getSelectedItem().getTitle());
        }
        // The base handler runs for every item, handled or not.
        return super.onContextItemSelected(item);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The base initialisation replaces super.onCreate, hence the lint suppression. The layout
        // must be set before initViews searches it for views.
        super.initActivity(savedInstanceState, 885, 0, 0);
        setContentView(R.layout.activity_contact);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation reuses back behaviour.
            onBackPressed();
            return true;

        } else if(id == R.id.action_add){
            addEvent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This mirrors onResume, so the flag is touched only when the preference is on.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)){
            clearKeepScreenOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)){
            // Sets the flag after a one-second delay on a background thread, posting back to the
            // UI thread. The RESUMED check stops a late post from setting it after the activity
            // has paused.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Interruption is swallowed and the delayed post still goes ahead.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    EventActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                keepScreenOn();
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }
}
