/*
 * Decides whether to ask the user to exempt the app from battery optimization, and shows that
 * request. isBatteryOK() reports true for devices outside a fixed manufacturer list; for listed
 * devices it asks PowerManager on API 23+ whether the app already ignores battery optimizations.
 * showDialog() opens a non-cancelable dialog whose positive button leads to the system settings
 * through showSettings(). The single instance takes its context from MyApplication, so that
 * application's onMAMCreate must have stored it first.
 */
package com.tm.androidcopy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.tm.logger.Log;

public class BatterySaver {

    Context context = null;
    private static BatterySaver mInstance;
    /**
     * Shared by every caller of the single instance; it is set when a dialog opens and cleared
     * only by its dismiss listener, so a second showDialog() call in between does nothing.
     */
    boolean isShow = false;

    private BatterySaver(Context context) {
        this.context = context;
    }

    public static BatterySaver getInstance() {
        if (mInstance == null) {
            mInstance = new BatterySaver(MyApplication.getMyApplicationContext());
        }
        return mInstance;
    }

    public boolean isBatteryOK() {
        Log.d("BatterySaver", "isBatteryOK");
        // Devices outside the manufacturer list are reported as fine without any power check.
        boolean ret = true;
        //step 1 check if model in list

        if (this.isModelSupportBattery()) {
            Log.d("BatterySaver", "isModelSupportBattery");
            //step 2 check if user need to do something
            ret = this.isSettingsHandle();

            Log.d("BatterySaver", "isModelSupportBattery ret = " + ret);
        }
        return ret;
    }

    private boolean isModelSupportBattery() {
        boolean ret = false;
        String Manufacturer = Build.MANUFACTURER;
        String Model = Build.MODEL;

        Log.d("BatterySaver", "manufacturer : " + Manufacturer + "  ,," + Model + " :" + Model);

        // && binds tighter than ||, so each model test applies only to the manufacturer just
        // before it, and the first three manufacturers match on any model; every test is a
        // lower-cased substring match.
        if (Manufacturer.toLowerCase().contains("samsung") || Manufacturer.toLowerCase().contains("oneplus") || Manufacturer.toLowerCase().contains("huawei") || Manufacturer.toLowerCase().contains("google") && Model.toLowerCase().contains("pixel") || Manufacturer.toLowerCase().contains("xiaomi") && Model.toLowerCase().contains("mi a2")) {
            ret = true;
        }

        Log.d("BatterySaver", "isModelSupportBattery  : " + ret);
        return ret;

    }

    private boolean isSettingsHandle() {
        boolean ret = true; // false if user need to do something
        String packageName = context.getPackageName();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Below API 23 there is no battery optimization exemption to query, so the result stays
        // true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                // The app is not excluded from Doze & App Standby. All app functionality such
                // as accounts syncing, receiving push notification are not guaranteed to work timely or at all (!!!).

                ret = false;
            }
        }

        Log.d("BatterySaver", "isSettingsHandle  : " + ret);

        return ret;
    }

    public void showDialog(Activity context) {
        Log.d("BatterySaver", "showDialog");
        if (isShow == false) {
            isShow = true;
            new MAMAlertDialogBuilder(context)
                    .setTitle(R.string.dialog_battery_title)
                    .setMessage(R.string.dialog_battery_message)
                    .setPositiveButton(R.string.dialog_battery_button_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // showSettings re-checks the exemption and opens the system battery
                            // optimization list only while the app is still not exempt; the user
                            // picks the app there.
                            showSettings(context);
                            dialog.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            isShow = false;
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    public void showSettings(Activity context) {
        if (!this.isSettingsHandle()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = context.getPackageName();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    context.startActivity(intent);
                }
            }
        }
    }
}
