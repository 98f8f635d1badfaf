/*
 * Stand-in for the host program's string param (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ParamString extends Param<String> {

	private final int maxLength;
	private final int precision;

	public ParamString(ParamOwner owner, String name, ObjectID oid, Integer access, int type, Integer widget,
			String[] values, int maxLength, int precision, ConstraintString constraint) {
		super(String.class, owner, name, oid, access, type, widget, values, constraint);
		this.maxLength = maxLength;
		this.precision = precision;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getPrecision() {
		return precision;
	}
}
