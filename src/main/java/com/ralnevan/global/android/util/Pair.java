package com.ralnevan.global.android.util;

/**
 * Two values. Callers read them as {@code first}/{@code second}, as {@code key}/{@code value} or
 * through the getters; all name the same two values.
 */
public class Pair<K, V> {

    public final K first;
    public final V second;
    public final K key;
    public final V value;

    public Pair(K first, V second) {
        this.first = first;
        this.second = second;
        this.key = first;
        this.value = second;
    }

    /** A pair whose second value is null. */
    public static <K, V> Pair<K, V> of(K first) {
        return new Pair<K, V>(first, null);
    }

    public K getKey() {
        return first;
    }

    public V getValue() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
