package com.ralnevan.ww.a804.RAGNABREAK_Android;

/**
 * An error of the game framework: a code, which goes to the page's JavaScript as a number, and a
 * description. It is made from an SDK error or from a code and description of the game's own.
 */
public class WGFError {

	private final int code;
	private final String description;

	public WGFError(com.ralnevan.global.android.lang.Error error) {
		this(error.getCode(), error.getDescription());
	}

	public WGFError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return code + ": " + description;
	}
}
