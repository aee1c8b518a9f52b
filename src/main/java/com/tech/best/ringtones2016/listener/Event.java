/*
 * Holds, with no setters, an event-type key and a payload of type T that are handed to
 * EventListener.onEvent.
 */
package com.tech.best.ringtones2016.listener;

public class Event<T> {
    private String eventType; // "key of event"
    private T source; // data pass into event

    public Event(String eventType, T source) {
        this.eventType = eventType;
        this.source = source;
    }

    public String getEventType() {
        return eventType;
    }

    public T getSource() {
        return source;
    }
}
