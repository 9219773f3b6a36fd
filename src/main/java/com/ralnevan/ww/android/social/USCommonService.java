package com.ralnevan.ww.android.social;

/**
 * The base of the social services that talk to the platform's OpenSocial API.
 */
public abstract class USCommonService {
}
