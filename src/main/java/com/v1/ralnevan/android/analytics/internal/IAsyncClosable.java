package com.v1.ralnevan.android.analytics.internal;

/**
 * Closing happens in two steps: startClosing begins it, and waitUntilClosed blocks until it ends
 * or times out.
 */
public interface IAsyncClosable {

	/**
	 * Start closing the object. Returns immediately.
	 * 
	 * @throws Exception
	 */
	public void startClosing() throws Exception;

	/**
	 * Wait until closed.
	 * 
	 * @param timeoutMillis
	 *            timeout in ms
	 * @return false if timed out
	 * @throws Exception
	 */
	public boolean waitUntilClosed(long timeoutMillis) throws Exception;
	
	public boolean isOpen();
}
