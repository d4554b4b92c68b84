// Stand-in for the archiving SDK's status callback ("synching", "idle", ...).
package com.tm.androidcopysdk;

public interface StatusListener {
    void onStatus(String status, String description);
}
