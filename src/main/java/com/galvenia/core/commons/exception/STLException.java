package com.galvenia.core.commons.exception;

/**
 * <code>STLException</code> is a generic exception which is a runtime
 * exception.
 */
public class STLException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The errorCode for which this exception occur.
	 */
	private Long errorCode;

	/** The errorMessage for Locale related error message in properties */
	private String errorMessage;

	/**
	 * Instantiates a new STL exception.
	 *
	 * @param errCode the error code
	 * @param errMsg  the error msg
	 */
	public STLException(Long errCode, String errMsg) {
		// The same text serves as both the Throwable message and getErrorMessage.
		super(errMsg);
		this.errorCode = errCode;
		this.errorMessage = errMsg;
	}

	/**
	 * To obtain the corresponding error code.
	 *
	 * @return the error code
	 */
	public long getErrorCode() {
		// The code is unboxed on return, so an exception built with a null code throws
		// NullPointerException here.
		return errorCode;
	}

	/**
	 * To obtain the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

}
