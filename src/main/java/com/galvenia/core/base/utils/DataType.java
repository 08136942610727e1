/*
 * Enumerates the value types a setting can hold; each constant carries a string equal to its own
 * name, which getDefaultValue returns.
 */
package com.galvenia.core.base.utils;

import java.io.Serializable;

public enum DataType implements Serializable {
	LONG("LONG"), DOUBLE("DOUBLE"), STRING("STRING") , PASSWORD("PASSWORD") , DATE("DATE");
	private String defaultValue;

	DataType(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
        return this.defaultValue;
    }

}
