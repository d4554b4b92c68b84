// Stand-in for the archiving SDK's audio-converter load callback.
package com.tm.androidcopysdk.compress;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
