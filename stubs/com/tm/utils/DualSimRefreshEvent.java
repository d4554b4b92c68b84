// Stand-in for the maker's utils library: the empty EventBus event DualSimRefreshEvent.
package com.tm.utils;

public class DualSimRefreshEvent {
    public DualSimRefreshEvent() {
    }
}
