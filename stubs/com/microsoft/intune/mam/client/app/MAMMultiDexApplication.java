// Stand-in for Intune MAM's MultiDexApplication base: onCreate goes to onMAMCreate.
package com.microsoft.intune.mam.client.app;

import androidx.multidex.MultiDexApplication;

public class MAMMultiDexApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        onMAMCreate();
    }

    public void onMAMCreate() {
        super.onCreate();
    }
}
