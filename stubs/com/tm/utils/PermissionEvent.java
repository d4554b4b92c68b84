// Stand-in for the maker's utils library: the empty EventBus event PermissionEvent.
package com.tm.utils;

public class PermissionEvent {
    public PermissionEvent() {
    }
}
