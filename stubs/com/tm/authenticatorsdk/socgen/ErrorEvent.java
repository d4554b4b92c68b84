// Stand-in for the authenticator SDK's error event: the SDK shows it in a dialog.
package com.tm.authenticatorsdk.socgen;

public class ErrorEvent {
    private final String header;
    private final String message;

    public ErrorEvent(String header, String message) {
        this.header = header;
        this.message = message;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }
}
