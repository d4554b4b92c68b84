// Stand-in for the archiving SDK's server-response callback.
package com.tm.androidcopysdk;

public interface HandleResponseListener {
    void reportOnSuccess();

    void reportOnFailure();

    void backoffRetryOnFailedMessages();
}
