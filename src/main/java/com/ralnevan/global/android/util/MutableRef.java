package com.ralnevan.global.android.util;

/**
 * A value that a callback can set for the code around it.
 */
public class MutableRef<T> {

    public T value;

    public MutableRef() {
    }
}
