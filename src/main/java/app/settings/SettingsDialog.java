/*
 * Builds the settings dialog from the dialog_settings layout, with two checkboxes whose changes
 * take effect immediately and an OK button that only dismisses. The keep-screen-on box reads and
 * writes the boolean "keep_screen_on" in the default SharedPreferences, default false, and also
 * tells the hosting MainActivity to switch the flag on or off. The analytics box is loaded from
 * AnalyticsPrefs and writes each change back through it. The host activity must be a MainActivity,
 * or toggling the first box throws ClassCastException.
 */
package app.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.applib.base.utils.AnalyticsPrefs;

import com.dranotia.qrcodereader.activities.MainActivity;
import com.dranotia.qrcodescanner.R;

public class SettingsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is passed because the dialog supplies the view's container when it is shown.
        View view = inflater.inflate(R.layout.dialog_settings, null);

        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // dismiss removes the fragment together with its dialog; settings were already
                // saved as each box changed.
                dismiss();
            }
        });
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        CheckBox checkBox = view.findViewById(R.id.dialog_keep_screen_on_cbx);
        // An unset preference shows unchecked.
        checkBox.setChecked(preferences.getBoolean("keep_screen_on", false));
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean("keep_screen_on", isChecked);
                // commit writes synchronously, so the stored value is already updated when the
                // activity is told to change the screen flag.
                editor.commit();
                if (isChecked) {
                    ((MainActivity)getActivity()).enableKeepScreenOn();
                } else {
                    ((MainActivity)getActivity()).disableKeepScreenOn();
                }
            }
        });

        CheckBox analyticsCheckBox = view.findViewById(R.id.dialog_settings_analytics_cbx);
        analyticsCheckBox.setChecked(AnalyticsPrefs.isAnalyticsEnabled(getActivity(), true));
        analyticsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored right away; the OK button does not need to be pressed.
                AnalyticsPrefs.setAnalyticsEnabled(getActivity(), isChecked);
            }
        });

        return builder.create();

    }

}
