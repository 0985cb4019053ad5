/*
 * Builds a settings dialog with two checkboxes, each set from stored state and saving its change
 * as soon as it is toggled. The OK button therefore only closes the dialog. The keep-screen-on box
 * stores its flag in the default shared preferences and then tells the hosting MainActivity to
 * apply or clear that state. The analytics box reads and writes through AnalyticsPrefs instead.
 * The cast in the first listener means the dialog must be shown from a MainActivity.
 */
package com.dranotia.qrcodereader.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.applib.base.utils.AnalyticsPrefs;
import com.dranotia.qrcodereader.R;
import com.dranotia.qrcodereader.activities.MainActivity;

public class SettingsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.dialog_settings, null);

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no save step here, since the checkbox listeners have already
                        // stored each change.
                        dismiss();
                    }
                });

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        CheckBox keepScreenOnCbx = view.findViewById(R.id.dialog_keep_screen_on_cbx);
        // The box starts unchecked when the key has never been written, because the default passed
        // is false.
        keepScreenOnCbx.setChecked(sharedPreferences.getBoolean("keep_screen_on", false));
        keepScreenOnCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("keep_screen_on", isChecked);
                // commit writes synchronously, so the new value is stored before the activity is
                // told to change the screen state.
                editor.commit();

                // Storing first and then calling the activity keeps the saved flag and the live
                // window behaviour in step. The activity methods are what make the change take
                // effect now.
                if (isChecked) {
                    ((MainActivity) getActivity()).enableKeepScreenOn();
                } else {
                    ((MainActivity) getActivity()).disableKeepScreenOn();
                }
            }
        });

        CheckBox analyticsCbx = view.findViewById(R.id.dialog_settings_analytics_cbx);
        // Analytics shows as on when AnalyticsPrefs has no stored choice, because true is passed as
        // the default.
        analyticsCbx.setChecked(AnalyticsPrefs.isAnalyticsEnabled(getActivity(), true));
        analyticsCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsPrefs.setAnalyticsEnabled(getActivity(), isChecked);
            }
        });

        return builder.create();
    }
}
