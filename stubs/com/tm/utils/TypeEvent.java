// Stand-in for the maker's utils library: the empty EventBus event TypeEvent.
package com.tm.utils;

public class TypeEvent {
    public TypeEvent() {
    }
}
