package com.galvenia.core.commons.exception;

/**
 * <code>ExceptionType</code> would be used to specify the message and its error code of an exception.
 * The actual Exceptions and their messages would be available in the Microservice Project.
 * <p>Example</p>
 * <pre>public enum ProductExceptionType implements ExceptionType {
	OBJECT_NOT_FOUND(MessageConstant.SPEC_RECORD_NOT_FOUND, SpecExceptionCode.SPEC_RECORD_NOT_FOUND);

	private String messageMsgId;

	private long errorCode;

	private ProductExceptionType(String messageMsgId, long errorCode) 
	{
			this.messageMsgId = messageMsgId;
			this.errorCode = errorCode;
	}

	@Override
	public String getMessageMsgId() {
		return this.messageMsgId;
	}

	@Override
	public long getErrorCode() {
		return this.errorCode;
	}
   }
   </pre>
 * 
 */
public interface ExceptionType{
	/**
	 * Retrieve message msg id associated to a particular Exception Type
	 * @return message msg id
	 */
	public String getMessageMsgId();
	
	/**
	 * Retrieve Error Code associated to a particular Exception Type
	 * @return Error Code
	 */
	public long getErrorCode();
}
