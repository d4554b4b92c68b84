// Stand-in for the archiving SDK's send-logs callback.
package com.tm.androidcopysdk;

public interface ISendLogCallback {
    void sendLogSucceed();

    void sendLogFailure();
}
