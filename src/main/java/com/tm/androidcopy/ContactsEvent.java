package com.tm.androidcopy;

/**
 * Empty event posted through EventBus after the contacts permission was checked.
 */
public class ContactsEvent {
}
