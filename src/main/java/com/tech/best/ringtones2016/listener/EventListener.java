/*
 * Callback that implementations use to receive each Event carrying a payload of type T.
 */
package com.tech.best.ringtones2016.listener;

public interface EventListener<T> {
    public void onEvent(Event<T> evt);
}
