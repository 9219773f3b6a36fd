package com.ralnevan.android.analytics.internal;

/**
 * {@link PlusEvent} under the name that the newer events extend: source type "PC", event class
 * "PLUS".
 */
public abstract class BaseEvent extends PlusEvent {
}
