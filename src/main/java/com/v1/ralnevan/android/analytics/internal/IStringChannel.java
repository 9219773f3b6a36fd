/*
 * Closable channel that sends whole strings, such as serialized events.
 */
package com.v1.ralnevan.android.analytics.internal;

public interface IStringChannel extends IAsyncClosable {
	public void send(String content) throws Exception;
}
