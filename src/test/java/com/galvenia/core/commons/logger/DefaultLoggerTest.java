/*
 * Captures log4j output in a shared StringWriter on the root logger. It then checks the exact text
 * each level writes, that a throwable splits into a summary line and a stack trace line on
 * STLSTACKTRACE, and that the enabled checks follow the root level.
 */
package com.galvenia.core.commons.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.base.logger.ConsoleLogger;
import com.galvenia.core.base.logger.ILogger;

import java.io.StringWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefaultLoggerTest {

	private static final String FRAME = " [ Microservice-core ] :  [ Cls ] :  [ m ] : ";
	private static final StringWriter OUT = new StringWriter();

	@BeforeAll
	static void captureLines() {
		// The pattern prints the level, the last segment of the logger name, and then the message
		// with no space, because each message already begins with its frame's space.
		Appender appender = WriterAppender.createAppender(PatternLayout.newBuilder().withPattern("%level %logger{1}%m%n").build(),
				null, OUT, "capture", false, true);
		appender.start();
		((LoggerContext) LogManager.getContext(false)).getRootLogger().addAppender(appender);
	}

	@BeforeEach
	void debugLevel() {
		// The level is reset and the buffer cleared before each test, since one test raises the
		// level to WARN and all tests share one writer.
		Configurator.setRootLevel(Level.DEBUG);
		OUT.getBuffer().setLength(0);
	}

	@Test
	void linesAreFramedByModuleClassAndMethodAtEachLevel() {
		ILogger logger = com.galvenia.core.base.logger.LogManager.getLogger();
		logger.debugLog("Cls", "m", "d");
		logger.infoLog("Cls", "m", "i");
		logger.warnLog("Cls", "m", "w");
		// A code passed to errorLog comes out as " Code : 42" after the message.
		logger.errorLog("Cls", "m", "e", 42L);
		// ConsoleLogger's line also appears under the DefaultLogger category, so the test expects
		// it to log through DefaultLogger.
		new ConsoleLogger().fatalLog("Cls", "m", "f");
		// Module orders and logger name Cls replace the defaults, and the 250-character message is
		// expected cut to its first 201 characters.
		new DefaultLogger("orders", "Cls").infoLog("Cls", "m", "x".repeat(250));
		assertEquals("DEBUG DefaultLogger" + FRAME + "d\nINFO DefaultLogger" + FRAME + "i\nWARN DefaultLogger" + FRAME + "w\n"
				+ "ERROR DefaultLogger" + FRAME + "e Code : 42\nFATAL DefaultLogger" + FRAME + "f\n"
				+ "INFO Cls [ orders ] :  [ Cls ] :  [ m ] : " + "x".repeat(201) + "\n", OUT.toString());
	}

	@Test
	void throwableGoesAsSummaryWithItsStackTraceToSTLSTACKTRACE() {
		new ConsoleLogger().warnLog("Cls", "m", "failed", new IllegalStateException("boom"));
		String out = OUT.toString();
		assertTrue(out.startsWith("ERROR DefaultLogger" + FRAME + "failed. Exception : boom\n"));
		assertTrue(out.contains("WARN STLSTACKTRACE" + FRAME + "failedjava.lang.IllegalStateException: boom"));
		assertTrue(out.contains("at " + DefaultLoggerTest.class.getName()));
	}

	@Test
	void enabledChecksFollowTheConfiguredLevel() {
		Configurator.setRootLevel(Level.WARN);
		ILogger logger = com.galvenia.core.base.logger.LogManager.getLogger();
		assertEquals("WARN", logger.getLogLevelPriority());
		assertTrue(logger.isWarnEnabled() && logger.isErrorEnabled());
		assertFalse(logger.isInfoEnabled() || logger.isDebugEnabled());
		logger.infoLog("Cls", "m", "hidden");
		assertEquals("", OUT.toString());
	}
}
