// Stand-in for the archiving SDK's audio settings, read from the settings the SDK stored (plain defaults when none).
package com.tm.androidcopysdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AudioSettingsManager {
    private final Context mContext;

    private AudioSettingsManager(Context ctx) {
        mContext = ctx;
    }

    public static AudioSettingsManager getInstance(Context ctx) {
        return new AudioSettingsManager(ctx.getApplicationContext());
    }

    public AudioSettings getAudioSettings() {
        SharedPreferences sp = CommonUtils.sdkPrefs(mContext);
        return new AudioSettings(sp.getString("path_to_recorded_files", ""), sp.getString("ndk_in", "default_app"),
                sp.getBoolean("is_supported", true));
    }

    public static class AudioSettings {
        public String path_to_recorded_files;
        private final String mNdkIn;
        private final boolean mSupported;

        AudioSettings(String path, String ndkIn, boolean supported) {
            path_to_recorded_files = path;
            mNdkIn = ndkIn;
            mSupported = supported;
        }

        public String getndk_in() {
            return mNdkIn;
        }

        public boolean getIsSupported() {
            return mSupported;
        }
    }
}
