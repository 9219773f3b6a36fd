package com.ralnevan.ww.a804.RAGNABREAK_Android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
