/*
 * Builds any STLException subclass by reflection, using the generic unknown-error code.
 */
package com.galvenia.core.commons.exception;

import com.galvenia.core.base.utils.constant.BaseResponseCode;

/**
 * Builds STLExceptions for their callers to throw.
 */
public class STLExceptionHelper {

	/**
	 * Default private constructor.
	 */
	private STLExceptionHelper() {
	}

	/**
	 * Returns, and does not throw, a new exception of the given class carrying
	 * BaseResponseCode.UNKNOWN_ERROR_CODE and the message.
	 * @param exceptionClass an STLException class with a (Long, String) constructor
	 * @param message the error message
	 * @return the exception, for the caller to throw
	 */
	public static <T extends STLException> T throwExceptionWithTemplate(Class<T> exceptionClass, String message) {
		try {
			// The lookup needs a public constructor whose first parameter is a boxed Long, so a
			// constructor that takes a primitive long is not found.
			return exceptionClass.getConstructor(Long.class, String.class).newInstance(BaseResponseCode.UNKNOWN_ERROR_CODE, message);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure, including an exception thrown by the constructor itself,
			// becomes an IllegalArgumentException that keeps the cause.
			throw new IllegalArgumentException("Can not create " + exceptionClass.getName(), e);
		}
	}
}
