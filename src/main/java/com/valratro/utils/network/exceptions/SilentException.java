/*
 * Checked exception that can only be built from a message and a cause.
 */
package com.valratro.utils.network.exceptions;

public class SilentException extends Exception {

	public SilentException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
