// Stand-in for the archiving SDK's credentials store: user name and password in the SDK's preferences ("" when none).
package com.tm.androidcopysdk.utils;

import android.content.Context;

import com.tm.androidcopysdk.CommonUtils;

public class TMCredentialsStore {
    private static final TMCredentialsStore INSTANCE = new TMCredentialsStore();

    public static TMCredentialsStore getInstance(Context ctx) {
        return INSTANCE;
    }

    public String userName(Context ctx) {
        return CommonUtils.sdkPrefs(ctx).getString("user_name", "");
    }

    public String password(Context ctx) {
        return CommonUtils.sdkPrefs(ctx).getString("password", "");
    }

    public void save(Context ctx, String userName, String password) {
        CommonUtils.sdkPrefs(ctx).edit().putString("user_name", userName).putString("password", password).apply();
    }
}
