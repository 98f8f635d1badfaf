/*
 * Stand-in for the host program's named choice (the host is not part of this project):
 * an int or string value with a display name.
 */
package com.tallarix.common.util;

public class NamedChoice {

	private final int value;
	private final String valueString;
	private final String name;

	public NamedChoice(int value, String name) {
		this.value = value;
		this.valueString = String.valueOf(value);
		this.name = name;
	}

	public NamedChoice(String value, String name) {
		this.value = 0;
		this.valueString = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getValueString() {
		return valueString;
	}

	public String getName() {
		return name;
	}
}
