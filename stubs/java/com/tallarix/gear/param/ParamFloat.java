/*
 * Stand-in for the host program's float param (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ParamFloat extends ParamNumber {

	public ParamFloat(ParamOwner owner, String name, ObjectID oid, Integer access, int type, Integer widget,
			Number[] values, int precision, ConstraintNumber constraint) {
		super(owner, name, oid, access, type, widget, values, precision, constraint);
	}
}
