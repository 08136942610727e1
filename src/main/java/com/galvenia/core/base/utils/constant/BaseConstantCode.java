/*
 * Holds shared string constants: the loopback address as default IP, the yes flag, the UTF-8
 * charset name and a key name.
 */
package com.galvenia.core.base.utils.constant;

import java.io.Serializable;

public class BaseConstantCode implements Serializable {

	public static String DEFAULT_IPADDRESS = "127.0.0.1";
	public static String YES = "Y";

	public static final String DEFAULT_CHARSET = "UTF-8";
	public static final String ENCRYPT_KEY_VALUE = "ENCRYPT_KEY_VALUE";
}
