// Stand-in for the authenticator SDK's sign-up event: carries the one-time pin from the push.
package com.tm.authenticatorsdk.socgen.signup;

public class SelfSignUpEvent {
    private final String pin;

    public SelfSignUpEvent(String pin, boolean fromPush) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }
}
