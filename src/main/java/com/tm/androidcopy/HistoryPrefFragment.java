/*
 * Loads the historic-archiving preference screen and mirrors its save-battery switch into a second
 * key. The change listener flips the switch by hand and writes the new state under
 * R.string.save_battery_pref, so both keys move together.
 */
package com.tm.androidcopy;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

public class HistoryPrefFragment extends PreferenceFragment{
    private static final String TAG = "HistoryPrefFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.history_settings);
        final SwitchPreference saveBatteryPref = (SwitchPreference) findPreference(getString(R.string.pref_historic_save_battery_key));
        saveBatteryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!saveBatteryPref.isChecked()){
                    saveBatteryPref.setChecked(true);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(HistoryPrefFragment.this.getString(R.string.save_battery_pref), true).commit();
                }else{
                    saveBatteryPref.setChecked(false);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(HistoryPrefFragment.this.getString(R.string.save_battery_pref), false).commit();
                }
                // Returning false tells the framework not to apply the change itself, since the
                // lines above already did.
                return false;
            }
        });
    }
}
