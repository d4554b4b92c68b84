package com.tm.androidcopy;

import androidx.startup.InitializationProvider;
import org.robolectric.Robolectric;

/**
 * Robolectric uses this in place of MyApplication. A device creates the manifest's content
 * providers before Application.onCreate; Robolectric does not, so WorkManager's initializer is
 * run here.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        Robolectric.buildContentProvider(InitializationProvider.class).create("com.tm.androidcopy.androidx-startup");
        super.onCreate();
    }
}
