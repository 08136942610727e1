/*
 * Covers small pieces of the exception and filter layer: STLExceptionHelper building an exception
 * of a caller's subclass, BaseResponseCode mapping a constant's name to its message,
 * BaseAuthenticationAdapter's success defaults, and a BaseFilter subclass reading the FilterConfig
 * that init kept.
 */
package com.galvenia.core.commons.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.base.authentication.BaseFilter;
import com.galvenia.core.base.utils.Response;
import com.galvenia.core.base.utils.constant.BaseResponseCode;
import com.galvenia.core.commons.authentication.BaseAuthenticationAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.jupiter.api.Test;

class ErrorsAndResponsesTest {

	/**
	 * Has only a (Long, String) constructor, and the helper still builds it with the unknown-error
	 * code and the given message.
	 */
	static class ServiceException extends STLException {
		public ServiceException(Long errCode, String errMsg) {
			super(errCode, errMsg);
		}
	}

	static class ServiceFilter extends BaseFilter {
		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException {
			// logger and filterConfig come from BaseFilter; filterConfig holds what init received,
			// so doFilter must run after init.
			logger.infoLog("ServiceFilter", "doFilter", filterConfig.getInitParameter("realm"));
			chain.doFilter(request, response);
		}
	}

	@Test
	void helperBuildsTheExceptionOfTheClassAskedFor() {
		ServiceException e = STLExceptionHelper.throwExceptionWithTemplate(ServiceException.class, "failed");
		assertEquals(BaseResponseCode.UNKNOWN_ERROR_CODE, e.getErrorCode());
		assertEquals("failed", e.getMessage());
	}

	@Test
	void responseCodesAndAdapterDefaults() throws Exception {
		// The lookup takes the constant's name, not its code; a name with no constant gives null.
		assertEquals(BaseResponseCode.SUCCESS_RESPONSE_MESSAGE, BaseResponseCode.errorCodeToMessage("SUCCESS_RESPONSE_CODE"));
		assertEquals(BaseResponseCode.UNKNOWN_ERROR_MESSAGE, BaseResponseCode.errorCodeToMessage("UNKNOWN_ERROR_CODE"));
		assertNull(BaseResponseCode.errorCodeToMessage("NO_SUCH_CODE"));
		BaseAuthenticationAdapter adapter = new BaseAuthenticationAdapter();
		// All three default methods accept null and answer success with no response object.
		for (Response<?> response : new Response<?>[] {adapter.authenticateUser(null), adapter.authorizeUser(null), adapter.logout(null)}) {
			assertEquals(BaseResponseCode.SUCCESS_RESPONSE_CODE, response.getResponseCode());
			assertNull(response.getResponseObject());
		}
	}

	@Test
	void serviceFilterReadsTheConfigThatInitKept() throws Exception {
		List<String> asked = new ArrayList<String>();
		ServiceFilter filter = new ServiceFilter();
		// The proxy handles every FilterConfig call: it records the first argument as the name
		// asked for and answers demo, since ArrayList.add always returns true.
		filter.init((FilterConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FilterConfig.class},
				(proxy, method, args) -> asked.add((String) args[0]) ? "demo" : null));
		List<Object> passed = new ArrayList<Object>();
		// Null request and response are enough because the filter only passes them on to the
		// chain.
		filter.doFilter(null, null, (request, response) -> passed.add("chain"));
		assertEquals(List.of("realm"), asked);
		assertTrue(passed.contains("chain"));
		filter.destroy();
	}
}
