/*
 * Stand-in for the arena SDK: an error of a request.
 */
package com.calrolin.bdarenaconnector.exception;

public class BDArenaError {
	private final int code;
	private final String message;
	private final String description;

	public BDArenaError(int code, String message, String description) {
		this.code = code;
		this.message = message;
		this.description = description;
	}

	public int getCode() { return code; }
	public String getMessage() { return message; }
	public String getDescription() { return description; }
}
