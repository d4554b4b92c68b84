// Stand-in for the authenticator SDK's sign-in callback.
package com.tm.authenticatorsdk.socgen;

public interface AuthenticationListener {
    void onSuccess(String phoneNumber, String pin);

    void onFailure(int errorcode, String message);
}
