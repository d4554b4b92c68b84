// Stand-in for the archiving SDK's DualSimUtils: detects dual-SIM devices and keeps the SIMs the user chose to archive.
package com.tm.androidcopysdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tm.androidcopysdk.CommonUtils;
import com.tm.utils.DualSimRefreshEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DualSimUtils {
    private final Activity mActivity;

    public DualSimUtils(Activity activity) {
        mActivity = activity;
    }

    private static List<SubscriptionInfo> activeSubscriptions(Context ctx) {
        try {
            List<SubscriptionInfo> list = SubscriptionManager.from(ctx).getActiveSubscriptionInfoList();
            if (list != null) {
                return list;
            }
        } catch (SecurityException e) {
            // no READ_PHONE_STATE: treated as no subscriptions
        }
        return new ArrayList<>();
    }

    public static boolean checkForDualSimDevice(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm != null && tm.getPhoneCount() > 1) || activeSubscriptions(ctx).size() > 1;
    }

    public static boolean dualSimIsOn(Context ctx) {
        return CommonUtils.sdkPrefs(ctx).getBoolean("dual_sim_on", false);
    }

    public static String getAllNumbers(Context ctx) {
        return CommonUtils.sdkPrefs(ctx).getString("dual_sim_numbers", "");
    }

    public String getSummary() {
        return CommonUtils.sdkPrefs(mActivity).getString("dual_sim_summary", "");
    }

    public boolean dualSimShowPopup() {
        return !CommonUtils.sdkPrefs(mActivity).getBoolean("dual_sim_answered", false);
    }

    public boolean dualSimWasStarted() {
        return CommonUtils.sdkPrefs(mActivity).getBoolean("dual_sim_started", false);
    }

    public void showDualSimDialog() {
        final List<SubscriptionInfo> subs = activeSubscriptions(mActivity);
        final String[] names = new String[subs.size()];
        final String[] numbers = new String[subs.size()];
        final boolean[] checked = new boolean[subs.size()];
        for (int i = 0; i < subs.size(); i++) {
            String name = String.valueOf(subs.get(i).getDisplayName());
            String number = subs.get(i).getNumber();
            numbers[i] = TextUtils.isEmpty(number) ? name : number;
            names[i] = TextUtils.isEmpty(number) ? name : name + " (" + number + ")";
        }
        CommonUtils.sdkPrefs(mActivity).edit().putBoolean("dual_sim_started", true).apply();
        new AlertDialog.Builder(mActivity)
                .setTitle("Choose the SIMs to archive")
                .setCancelable(false)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> chosenNames = new ArrayList<>();
                        List<String> chosenNumbers = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                chosenNames.add(names[i]);
                                chosenNumbers.add(numbers[i]);
                            }
                        }
                        store(!chosenNumbers.isEmpty(), TextUtils.join(", ", chosenNames), TextUtils.join(", ", chosenNumbers));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store(dualSimIsOn(mActivity), getSummary(), getAllNumbers(mActivity));
                    }
                })
                .show();
    }

    public void turnOff() {
        store(false, "", "");
    }

    private void store(boolean on, String summary, String numbers) {
        CommonUtils.sdkPrefs(mActivity).edit().putBoolean("dual_sim_on", on).putBoolean("dual_sim_answered", true)
                .putString("dual_sim_summary", summary).putString("dual_sim_numbers", numbers).apply();
        EventBus.getDefault().post(new DualSimRefreshEvent());
    }
}
