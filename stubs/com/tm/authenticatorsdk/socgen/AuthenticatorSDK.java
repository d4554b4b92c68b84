// Stand-in for the authenticator SDK's sign-in service: a local sign-up dialog, then the one-time pin from a push; no network call (the real sign-in server cannot be had).
package com.tm.authenticatorsdk.socgen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.tm.authenticatorsdk.socgen.signup.SelfSignUpEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthenticatorSDK {
    private static AuthenticatorSDK sInstance;

    private String mAppName;
    private AuthenticationListener mListener;
    private Activity mActivity;
    private AlertDialog mDialog;
    private String mPendingNumber;

    private AuthenticatorSDK(Context ctx) {
        mAppName = String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    public static synchronized AuthenticatorSDK getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new AuthenticatorSDK(ctx);
        }
        return sInstance;
    }

    public static synchronized AuthenticatorSDK getInstance(Context ctx, String appName) {
        AuthenticatorSDK sdk = getInstance(ctx);
        if (appName != null) {
            sdk.mAppName = appName;
        }
        return sdk;
    }

    public void init(AuthenticationListener listener) {
        mListener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void show(Activity activity) {
        if (activity == mActivity && mDialog.isShowing()) {
            return;
        }
        showDialog(activity);
    }

    private void showDialog(final Activity activity) {
        mActivity = activity;
        final EditText phone = new EditText(activity);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(mAppName)
                .setMessage("Enter your phone number")
                .setView(phone)
                .setCancelable(false)
                .setPositiveButton("Sign up", (d, w) -> {
                    String number = phone.getText().toString().trim();
                    if (number.isEmpty()) {
                        showDialog(activity);
                        return;
                    }
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString("phonenumber", number).apply();
                    mPendingNumber = number;
                    mDialog = new AlertDialog.Builder(activity).setTitle(mAppName)
                            .setMessage("Waiting for the one-time PIN").show();
                })
                .setNegativeButton("Cancel", (d, w) -> {
                    if (mListener != null) {
                        mListener.onFailure(-1, "User Cancelled");
                    }
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelfSignUpEvent event) {
        if (mPendingNumber == null || mListener == null) {
            return;
        }
        String number = mPendingNumber;
        mPendingNumber = null;
        mDialog.dismiss();
        mListener.onSuccess(number, event.getPin());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(event.getHeader())
                .setMessage(event.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
