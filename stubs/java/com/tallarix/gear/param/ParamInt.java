/*
 * Stand-in for the host program's int param (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ParamInt extends ParamNumber {

	public ParamInt(ParamOwner owner, String name, ObjectID oid, Integer access, int type, Integer widget,
			Number[] values, int precision, ConstraintNumber constraint) {
		super(owner, name, oid, access, type, widget, values, precision, constraint);
	}
}
