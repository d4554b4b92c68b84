// Stand-in for the authenticator SDK's sign-up event: carries the one-time pin from the push.
package com.tm.authenticatorsdk.socgen.signup;

public class SelfSignUpEvent {
    private final String pin;
    private final boolean b;

    public SelfSignUpEvent(String pin, boolean b) {
        this.pin = pin;
        this.b = b;
    }

    public String getPin() {
        return pin;
    }

    public boolean getB() {
        return b;
    }
}
