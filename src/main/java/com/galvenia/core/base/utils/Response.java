/*
 * Wraps a call's outcome as a numeric code, a message and a typed payload, so one return type
 * serves every operation.
 */
package com.galvenia.core.base.utils;

/**
 * Result of a library call: a response code, its message and an optional object.
 *
 * @param <T> type of the response object
 */
public class Response<T> {

	private long responseCode;
	private String responseMessage;
	private T responseObject;

	/**
	 * Leaves the code at 0 and both the message and the payload null.
	 */
	public Response() {
	}

	/**
	 * Sets no message; responseMessage stays null until setResponseMessage is called.
	 */
	public Response(long responseCode, T responseObject) {
		this.responseCode = responseCode;
		this.responseObject = responseObject;
	}

	public long getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(long responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public T getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(T responseObject) {
		this.responseObject = responseObject;
	}
}
