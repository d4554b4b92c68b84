// Stand-in for the archiving SDK's totals: how many SMS, MMS and call-log rows were archived so far.
package com.tm.androidcopysdk;

public class AndroidcopyInfo {
    private final long mSms;
    private final long mMms;
    private final long mCallLog;

    public AndroidcopyInfo(long sms, long mms, long callLog) {
        mSms = sms;
        mMms = mms;
        mCallLog = callLog;
    }

    public long getTotalSMS() {
        return mSms;
    }

    public long getTotalMMS() {
        return mMms;
    }

    public long getTotalCallLog() {
        return mCallLog;
    }
}
