package com.v1.ralnevan.android.social;

/** Where a page of a list stands in the whole list. */
public class PagingResult {
    public int start;
    public int count;
    public int total;
}
