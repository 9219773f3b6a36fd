package com.ralnevan.android.us;

/**
 * Main top level controller class for the Ralnevan US SDK
 */
public class USLoginController extends com.v1.ralnevan.android.us.USLoginController {}
