package com.tm.androidcopy;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Tells whether the running version differs from the one recorded under version_name.
 */
public class VersionManager {

    public VersionManager(Context context) {
    }

    public boolean update(Context context) {
        String recorded = PreferenceManager.getDefaultSharedPreferences(context).getString("version_name", "");
        return !BuildConfig.VERSION_NAME.equals(recorded);
    }
}
