/*
 * Handles incoming Firebase Cloud Messaging messages by logging the payload and its priority. When
 * the "Type" field equals "oneTypePin", ignoring case, and a "oneTypePin" value is present, it
 * posts that value in a SelfSignUpEvent on the default EventBus. Every message, whatever its type,
 * then starts the backup service and the battery job.
 */
package com.tm.androidcopy;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tm.androidcopy.permission.BatteryJob;
import com.tm.androidcopysdk.CommonUtils;
import com.tm.authenticatorsdk.socgen.signup.SelfSignUpEvent;
import com.tm.logger.Log;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PushMessagingService extends FirebaseMessagingService
{
    private static String TAG = "PushMessagingService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FirebaseMessagingService: onMessageReceived" );
        Map data = remoteMessage.getData();
        Log.d(TAG, "data: " + data.toString());
        Log.d(TAG, "FirebaseMessagingService Priority is:"+ (remoteMessage.getPriority()==RemoteMessage.PRIORITY_HIGH? "high ": "normal "));
        String type = (String)  data.get("Type");
        if(type!=null&&type.equalsIgnoreCase("oneTypePin"))
        {
            Log.d(TAG, "Type is: oneTypePin " + (remoteMessage.getPriority()==RemoteMessage.PRIORITY_HIGH? "high ": "normal ") );
            String pin = (String) data.get("oneTypePin");
            if(pin!=null) {
                EventBus.getDefault().post(new SelfSignUpEvent(pin, true));
            }
        }



        // These calls run for every message, so any push, even one with no recognised type, starts
        // the background work.
        CommonUtils.startBackupService(this);
        BatteryJob.startJobService(this);
    }

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
    }
}
