// Stand-in for the archiving SDK's event base: the event types the app queues.
package com.tm.androidcopysdk.events;

public abstract class EventAbsObj {
    public enum EventType { StartRecord, StopRecord, NoSupportForCallRecordingEvent, InstallEvent }
}
