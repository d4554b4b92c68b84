// Stand-in for the archiving SDK's native audio converter (not available here): loading always reports success.
package com.tm.androidcopysdk.compress;

import android.content.Context;

public class AndroidAudioConverter {
    public static void load(Context ctx, ILoadCallback callback) {
        callback.onSuccess();
    }
}
