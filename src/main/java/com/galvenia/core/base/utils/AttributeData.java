/*
 * Plain holder of one adapter setting's metadata and value, returned in lists such as an adapter's
 * supporting attributes.
 */
package com.galvenia.core.base.utils;

/**
 * Describes one configurable attribute: its name, display name, value, data type and whether it
 * is mandatory.
 */
public class AttributeData {

	private String name;
	private String displayName;
	/**
	 * Kept as text whatever dataType says; callers do any conversion.
	 */
	private String value;
	private DataType dataType;
	/**
	 * Defaults to false, so an attribute is optional until setbIsMandatory(true) is called.
	 */
	private boolean bIsMandatory;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public boolean isbIsMandatory() {
		return bIsMandatory;
	}

	public void setbIsMandatory(boolean bIsMandatory) {
		this.bIsMandatory = bIsMandatory;
	}
}
