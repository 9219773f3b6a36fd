/*
 * Checked exception with no behavior of its own: its four constructors pass a message, a cause,
 * both or neither to Exception.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

public class UnsupportedCommandException extends Exception {
	    private static final long serialVersionUID = 1L;

	    public UnsupportedCommandException() {
	    }

	    public UnsupportedCommandException(String detailMessage, Throwable throwable) {
	        super(detailMessage, throwable);
	    }

	    public UnsupportedCommandException(String detailMessage) {
	        super(detailMessage);
	    }

	    public UnsupportedCommandException(Throwable throwable) {
	        super(throwable);
	    }
}
