package com.ralnevan.ww.android.network.util;

/**
 * The older SDK's {@link com.v1.ralnevan.android.utils.Crypt} under the name that the OAuth code
 * here uses.
 */
public class Crypt extends com.v1.ralnevan.android.utils.Crypt {
}
