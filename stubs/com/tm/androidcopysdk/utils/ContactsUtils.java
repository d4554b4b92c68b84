// Stand-in for the archiving SDK's ContactsUtils: the contacts switch, its consent dialog and the ask-once flag, in their own store.
package com.tm.androidcopysdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

public class ContactsUtils {
    private static SharedPreferences store(Context ctx) {
        return ctx.getSharedPreferences("androidcopysdk_contacts", Context.MODE_PRIVATE);
    }

    public static void setPref(Context ctx, boolean on) {
        store(ctx).edit().putBoolean("contacts", on).apply();
    }

    public static boolean getPrefValue(Context ctx) {
        return store(ctx).getBoolean("contacts", false);
    }

    public static boolean getPrefDialogValue(Context ctx) {
        return store(ctx).getBoolean("dialog_answered", false);
    }

    public static void showDialog(final Activity activity, final DialogInterface.OnClickListener allow,
                                  final DialogInterface.OnClickListener decline) {
        new AlertDialog.Builder(activity)
                .setTitle("Contacts")
                .setMessage("Allow access to your contacts so the archive shows their names?")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store(activity).edit().putBoolean("dialog_answered", true).apply();
                        allow.onClick(dialog, which);
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store(activity).edit().putBoolean("dialog_answered", true).apply();
                        decline.onClick(dialog, which);
                    }
                })
                .show();
    }

    public static boolean canAskPermissions(Activity activity) {
        return !store(activity).getBoolean("asked_once", false)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
    }

    public static void turnContactPermissionFlagOnce(Context ctx) {
        store(ctx).edit().putBoolean("asked_once", true).apply();
    }
}
