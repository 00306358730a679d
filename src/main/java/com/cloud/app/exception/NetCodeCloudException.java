/*
 * strErr repeats the exception message, so it can be read as a field or through getMessage.
 */
package com.cloud.app.exception;

/**
 * The server answered with an error code. strErr holds the "msg" it sent, which the screens show
 * as is. Unchecked, since some callers of the parsers declare only JSONException and IOException.
 */
public class NetCodeCloudException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public String strErr;

	public NetCodeCloudException(String strErr) {
		super(strErr);
		this.strErr = strErr;
	}
}
