package com.v1.ralnevan.android.social;

/** Which page of a list to ask for: its first index and size. */
public class PagingOption {
    public int start;
    public int count;
}
