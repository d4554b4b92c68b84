// Stand-in for Intune MAM's PreferenceActivity base: each lifecycle call goes to its onMAM twin.
package com.microsoft.intune.mam.client.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MAMPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forwards straight to onMAMCreate, with none of the Intune MAM base class's
        // app-protection policy handling.
        onMAMCreate(savedInstanceState);
    }

    public void onMAMCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        onMAMDestroy();
    }

    public void onMAMDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onMAMActivityResult(requestCode, resultCode, data);
    }

    public void onMAMActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
