// Stand-in for the archiving SDK's app-settings worker: only the data-type names the app matches.
package com.tm.androidcopysdk.network.appSettings;

public class WorkerIntentService {
    public static final String DEVICE_TYPE_SMS = "SMS";
    public static final String DEVICE_TYPE_MMS = "MMS";
    public static final String CALLLOGS = "CallLogs";
}
