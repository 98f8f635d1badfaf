/*
 * Stand-in for the host program's number param (the host is not part of this project).
 */
package com.tallarix.gear.param;

public abstract class ParamNumber extends Param<Number> {

	private final int precision;

	protected ParamNumber(ParamOwner owner, String name, ObjectID oid, Integer access, int type, Integer widget,
			Number[] values, int precision, ConstraintNumber constraint) {
		super(Number.class, owner, name, oid, access, type, widget, values, constraint);
		this.precision = precision;
	}

	public int getPrecisionFieldValue() {
		return precision;
	}
}
