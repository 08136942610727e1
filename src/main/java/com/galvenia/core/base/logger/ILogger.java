/*
 * Declares leveled logging in which every call names the calling class and method. Each level has
 * a plain overload, a Throwable overload and a numeric-code overload, and the isXxxEnabled checks
 * tell callers whether a level is on.
 */
package com.galvenia.core.base.logger;

/**
 * Logging contract of the library. Each line is framed by module, class and method names.
 */
public interface ILogger {

	public String getLogLevelPriority();

	/**
	 * Check this before building a costly message, since Java evaluates debugLog's arguments even
	 * when the level is off.
	 */
	public boolean isDebugEnabled();

	public boolean isInfoEnabled();

	public boolean isWarnEnabled();

	public boolean isErrorEnabled();

	public boolean isFatalEnabled();

	public void debugLog(String strClassName, String strMethodName, String msg);

	public void infoLog(String strClassName, String strMethodName, String msg);

	public void warnLog(String strClassName, String strMethodName, String msg);

	public void errorLog(String strClassName, String strMethodName, String msg);

	public void fatalLog(String strClassName, String strMethodName, String msg);

	/**
	 * The stack trace of th goes to the STLSTACKTRACE logger.
	 */
	public void infoLog(String strClassName, String strMethodName, String msg, Throwable th);

	public void warnLog(String strClassName, String strMethodName, String msg, Throwable th);

	public void errorLog(String strClassName, String strMethodName, String msg, Throwable th);

	public void fatalLog(String strClassName, String strMethodName, String msg, Throwable th);

	/**
	 * These long overloads attach a code to the line: debug and info name it a response code, and
	 * the higher levels name it a warn or error code.
	 */
	public void debugLog(String strClassName, String strMethodName, String msg, long lResponseCode);

	public void infoLog(String strClassName, String strMethodName, String msg, long lResponseCode);

	public void warnLog(String strClassName, String strMethodName, String msg, long lWarnCode);

	public void errorLog(String strClassName, String strMethodName, String msg, long lErrorCode);

	public void fatalLog(String strClassName, String strMethodName, String msg, long lErrorCode);
}
