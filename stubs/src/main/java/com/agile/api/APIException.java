// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

/** A refusal of the server, with its error code. */
public class APIException extends Exception {
	private final Integer errorCode;

	APIException(Integer errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public Integer getErrorCode() {
		return errorCode;
	}
}
