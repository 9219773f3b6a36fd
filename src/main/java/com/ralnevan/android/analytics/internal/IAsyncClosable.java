package com.ralnevan.android.analytics.internal;

/**
 * The older SDK's {@link com.v1.ralnevan.android.analytics.internal.IAsyncClosable} under this
 * package's name.
 */
public interface IAsyncClosable extends com.v1.ralnevan.android.analytics.internal.IAsyncClosable {
}
