/*
 * Defines the numeric response codes and messages for success (0) and unknown error (-1), plus a
 * lookup that maps a code's constant name to its message text.
 */
package com.galvenia.core.base.utils.constant;

import com.galvenia.core.base.logger.ConsoleLogger;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

public class BaseResponseCode {

    private static final String CLASS_NAME = "BaseResponseCode";

    private static Map<String, String> errorMsg = new HashMap<String, String>();
    private static Context initialContext;
    private static ConsoleLogger logger = new ConsoleLogger();
    static {
        errorMsg.put("SUCCESS_RESPONSE_CODE","Request Processed Successfully");
        errorMsg.put("UNKNOWN_ERROR_CODE","Unknown Error Occured While Proessing Request.");
   }
    


	/**
	 * Looks up by the constant's name, not its numeric value: "SUCCESS_RESPONSE_CODE" gives the
	 * success message, while an unregistered key or null gives null.
	 */
	public static String errorCodeToMessage(final String strMessageKey) {
        return errorMsg.get(strMessageKey);
    }

    public static final long SUCCESS_RESPONSE_CODE = 0;
    public static final String SUCCESS_RESPONSE_MESSAGE = "Request Processed Successfully";

    public static final long UNKNOWN_ERROR_CODE = -1;
    public static final String UNKNOWN_ERROR_MESSAGE = "Unknown Error Occured While Proessing Request.";
}
