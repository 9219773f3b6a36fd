package com.ralnevan.global.android.social.util;

/**
 * Which page of a list to ask for: how many entries, starting at which index.
 */
public class PagingOption {

    public int count;
    public int start;

    public PagingOption() {
    }

    public PagingOption(int count, int start) {
        this.count = count;
        this.start = start;
    }
}
