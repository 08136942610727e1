package com.galvenia.core.commons.logger;

import com.galvenia.core.base.logger.ILogger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class DefaultLogger is a default logger implementation for STL.
 */
public class DefaultLogger implements ILogger {

	protected static final String CODE = " Code : ";

	/**
	 * The separators keep their spaces. With module "orders", class "Cls" and method "m", a line
	 * reads " [ orders ] :  [ Cls ] :  [ m ] : text".
	 */
	protected static final String CLOSED_SQUARE_BRACES = " ] : ";
	protected static final String OPEN_SQUARE_BRACES = " [ ";

	/** The module name prefix of every message. */
	private final String MODULE_NAME;

	/** The error level. */
	protected int errorLevel = 0;

	/** The stack trace log level. */
	protected static int stackTraceLogLevel = -1;

	/** The logger. */
	private final Logger logger;

	/** The trace logger. */
	private final Logger traceLogger = LogManager.getLogger("STLSTACKTRACE");

	/**
	 * Only the plain infoLog truncates, so a 250-character message keeps its first 201 characters.
	 */
	private static final int MAX_MSG_LENGTH_INFO = 201;

	/**
	 * Instantiates a new stl logger.
	 */
	public DefaultLogger() {
		MODULE_NAME = " [ Microservice-core ] : ";
		// Every instance built this way shares the DefaultLogger logger name.
		logger = LogManager.getLogger(DefaultLogger.class);
	}

	/**
	 * Instantiates a new stl logger.
	 *
	 * @param clazz
	 *            the clazz
	 */
	public DefaultLogger(String clazz) {
		MODULE_NAME = " [ Microservice-core ] : ";
		logger = LogManager.getLogger(clazz);
	}

	/**
	 * Instantiates a new stl logger.
	 *
	 * @param modulename
	 *            the modulename
	 * @param clazz
	 *            the clazz
	 */
	public DefaultLogger(String modulename, String clazz) {
		// Frames the module name the same way as class and method, so "orders" becomes " [ orders
		// ] : ".
		MODULE_NAME = OPEN_SQUARE_BRACES + modulename + CLOSED_SQUARE_BRACES;
		logger = LogManager.getLogger(clazz);
	}

	/**
	 * Gets the log level priority.
	 *
	 * @return the log level priority
	 */
	@Override
	public String getLogLevelPriority() {
		if (logger.getLevel().intLevel() == Level.DEBUG.intLevel()) {
			return "DEBUG";
		}
		if (logger.getLevel().intLevel() == Level.INFO.intLevel()) {
			return "INFO";
		}
		if (logger.getLevel().intLevel() == Level.WARN.intLevel()) {
			return "WARN";
		}
		if (logger.getLevel().intLevel() == Level.ERROR.intLevel()) {
			return "ERROR";
		}
		if (logger.getLevel().intLevel() == Level.FATAL.intLevel()) {
			return "FATAL";
		}
		// TRACE, ALL, OFF and custom levels give an empty string.
		return "";
	}

	/**
	 * To set the error level.
	 *
	 * @param level
	 *            the level
	 */
	public void setErrorLevel(int level) {
		this.errorLevel = level;
	}

	/**
	 * To get the error level.
	 *
	 * @return the error level
	 */
	public int getErrorLevel() {
		return this.errorLevel;
	}

	/**
	 * Checks if trace logging is enabled.
	 *
	 * @return true if trace is enabled
	 */
	public boolean isTraceEnabled() {
		// Uses the logger's configured level, unlike isStackTraceEnabled.
		return logger.getLevel().intLevel() >= Level.TRACE.intLevel();
	}

	/**
	 * Checks if stack trace logging is enabled.
	 *
	 * @return true if stack trace is enabled
	 */
	public boolean isStackTraceEnabled() {
		// Reads the static field, not the logger's configured level.
		return stackTraceLogLevel >= Level.TRACE.intLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#isDebugEnabled()
	 */
	@Override
	public boolean isDebugEnabled() {
		// In Log4j 2, more verbose levels have larger intLevel values (FATAL 100 up to TRACE 600),
		// so >= means at least this verbose. A logger at INFO (400) reports info as enabled and
		// debug (500) as not.
		return logger.getLevel().intLevel() >= Level.DEBUG.intLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#isInfoEnabled()
	 */
	@Override
	public boolean isInfoEnabled() {
		return logger.getLevel().intLevel() >= Level.INFO.intLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#isWarnEnabled()
	 */
	@Override
	public boolean isWarnEnabled() {
		return logger.getLevel().intLevel() >= Level.WARN.intLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#isErrorEnabled()
	 */
	@Override
	public boolean isErrorEnabled() {
		return logger.getLevel().intLevel() >= Level.ERROR.intLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#isFatalEnabled()
	 */
	@Override
	public boolean isFatalEnabled() {
		return logger.getLevel().intLevel() >= Level.FATAL.intLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galvenia.core.base.logger.ILogger#debugLog(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void debugLog(String strClassName, String strMethodName, String msg) {
		logger.debug(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#infoLog(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void infoLog(String strClassName, String strMethodName, String msg) {
		// A null msg throws NullPointerException at the length check.
		logger.info(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + ((msg.length() > MAX_MSG_LENGTH_INFO)
						? msg.substring(0, MAX_MSG_LENGTH_INFO) : msg));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#warnLog(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void warnLog(String strClassName, String strMethodName, String msg) {
		logger.warn(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#errorLog(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void errorLog(String strClassName, String strMethodName, String msg) {
		logger.error(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#fatalLog(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void fatalLog(String strClassName, String strMethodName, String msg) {
		logger.fatal(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#infoLog(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void infoLog(String strClassName, String strMethodName, String msg, Throwable th) {
		// The one-line summary is logged at ERROR even from infoLog, and only the stack-trace
		// logger uses the method's own level. A null throwable throws NullPointerException.
		logger.error(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + ". Exception : " + th.getMessage());
		traceLogger.info(getMessageAndStackTrace(strClassName, strMethodName, msg, th));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#warnLog(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void warnLog(String strClassName, String strMethodName, String msg, Throwable th) {
		// As in infoLog, the summary goes out at ERROR rather than WARN.
		logger.error(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + ". Exception : " + th.getMessage());
		traceLogger.warn(getMessageAndStackTrace(strClassName, strMethodName, msg, th));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#errorLog(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void errorLog(String strClassName, String strMethodName, String msg, Throwable th) {
		logger.error(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + ". Exception : " + th.getMessage());
		// The trace logger gets the full message plus stack trace, while the main logger gets only
		// the throwable's message.
		traceLogger.error(getMessageAndStackTrace(strClassName, strMethodName, msg, th));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#fatalLog(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void fatalLog(String strClassName, String strMethodName, String msg, Throwable th) {
		logger.fatal(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + ". Exception : " + th.getMessage());
		traceLogger.fatal(getMessageAndStackTrace(strClassName, strMethodName, msg, th));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#debugLog(java.lang.String,
	 * java.lang.String, java.lang.String, long)
	 */
	@Override
	public void debugLog(String strClassName, String strMethodName, String msg, long lResponseCode) {
		// The code follows msg after CODE, so "saved" with 42 gives "saved Code : 42".
		logger.debug(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + CODE + lResponseCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#infoLog(java.lang.String,
	 * java.lang.String, java.lang.String, long)
	 */
	@Override
	public void infoLog(String strClassName, String strMethodName, String msg, long lResponseCode) {
		logger.info(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + CODE + lResponseCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#warnLog(java.lang.String,
	 * java.lang.String, java.lang.String, long)
	 */
	@Override
	public void warnLog(String strClassName, String strMethodName, String msg, long lWarnCode) {
		logger.warn(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + CODE + lWarnCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#errorLog(java.lang.String,
	 * java.lang.String, java.lang.String, long)
	 */
	@Override
	public void errorLog(String strClassName, String strMethodName, String msg, long lErrorCode) {
		logger.error(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + CODE + lErrorCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galvenia.core.base.logger.ILogger#fatalLog(java.lang.String,
	 * java.lang.String, java.lang.String, long)
	 */
	@Override
	public void fatalLog(String strClassName, String strMethodName, String msg, long lErrorCode) {
		logger.fatal(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg + CODE + lErrorCode);
	}

	/**
	 * Gets the message and stack trace.
	 *
	 * @param strClassName
	 *            the name of the class.
	 * @param strMethodName
	 *            the name of the method.
	 * @param msg
	 *            the msg- the message.
	 * @param exception
	 *            the exception.
	 * @return the message and stack trace
	 */
	public String getMessageAndStackTrace(String strClassName, String strMethodName, String msg, Throwable exception) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.print(MODULE_NAME + OPEN_SQUARE_BRACES + strClassName + CLOSED_SQUARE_BRACES + OPEN_SQUARE_BRACES
				+ strMethodName + CLOSED_SQUARE_BRACES + msg);
		// print adds no line break, so the first stack-trace line, the exception's toString,
		// follows msg directly: "failed" gives "...failedjava.lang.IllegalStateException: ...".
		exception.printStackTrace(pw);

		// A PrintWriter over a Writer adds no buffer of its own, so the StringWriter already holds
		// all the text without a flush.
		return sw.toString();
	}

}
