/*
 * Shows a scanned contact as a list of rows and lets the user save that contact or act on a single
 * row. onCreate runs the base setup, inflates the layout and calls initViews, which reads the
 * contact and row models from the launching Intent and wraps them in a ResultAdapter. The toolbar
 * add action and the context menu both hand their work to that adapter. The advert area is sized
 * from the screen height, and a keep_screen_on preference sets the window flag on resume and
 * clears it on pause.
 */
package com.dranotia.qrcodereader.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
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
import app.model.ResultDetails;

import java.util.ArrayList;

public class ContactActivity extends BaseActivity {

    /**
     * Built only in initViews, and only when an expected extra is present; the add action and
     * every context action go through it.
     */
    private ResultAdapter adapter;

    private RecyclerView recyclerView;

    private Toolbar toolbar;

    /**
     * Read from the contact_model extra, so it is null when only row_models was supplied; passed
     * both to the adapter and to addContact.
     */
    private ResultDetails contactModel;

    /**
     * Hands the contact from the Intent to the adapter, which performs the actual add.
     */
    private void addContact(){
        Log.d("CodeReader", "Add contact");
        adapter.addContact(contactModel);
    }

    /**
     * Returns the advert slot height in pixels. It is zero for premium or ad-free users; otherwise
     * 32, 50 or 90 dp is chosen by screen height in dp and converted back to pixels. Example: 1920
     * px at density 2.625 is 731 dp, which is above 720, so 90 dp, and 90 × 2.625 rounds to 236
     * px.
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
        getSupportActionBar().setTitle(R.string.contact);
        // The activity closes only when both extras are missing; if either one is present it
        // continues, and the missing one reads as null.
        if(!getIntent().hasExtra("row_models")
                && !getIntent().hasExtra("contact_model")){
            finish();
        }else {
            contactModel = getIntent().getParcelableExtra("contact_model");

            ArrayList models = getIntent().getParcelableArrayListExtra("row_models");

            recyclerView = findViewById(R.id.contact_recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            // The contact fills the third argument and the event slot gets null.
            adapter = new ResultAdapter(this, models, contactModel, null);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void setupAdvertLayout(){
        View advertLayout = findViewById(R.id.main_advert_layout);
        // The advert container may be absent from the layout; when present, its height and colour
        // are set before the base setup runs.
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
        // Each action is matched by comparing the clicked title with a localized string, ignoring
        // case, and acts on the title of the adapter's selected row.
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
        // Control reaches the base handler even after a match, and its result is what is returned.
        return super.onContextItemSelected(item);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // This base initialisation stands in for super.onCreate, which is why the lint warning is
        // suppressed. setContentView must come before initViews, because initViews looks up views
        // in this layout.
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
            // The toolbar Up arrow acts like the back button.
            onBackPressed();
            return true;

        } else if(id == R.id.action_add){
            addContact();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared only when the preference is on; the preference defaults to false.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)){
            clearKeepScreenOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)){
            // Waits one second on a background thread, then sets the flag on the UI thread only if
            // the activity is still resumed. A pause during that second therefore leaves the
            // screen free to sleep.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted sleep is ignored, and the flag is still posted straight
                        // away.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    ContactActivity.this.runOnUiThread(new Runnable() {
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
