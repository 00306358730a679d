/*
 * Carries no message; the type alone tells a caller that the token expired.
 */
package com.cloud.app.exception;

/**
 * The server answered code 102: the sign-in token is no longer valid. Unchecked, since the parsers
 * throw it from methods that declare only JSONException.
 */
public class LoginTimeOutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LoginTimeOutException() {
		super();
	}
}
