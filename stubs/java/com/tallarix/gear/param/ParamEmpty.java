/*
 * Stand-in for the host program's param with no value (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ParamEmpty extends Param<Object> {

	public ParamEmpty(ParamOwner owner, String name, ObjectID oid, Integer access, int type, Integer widget) {
		super(Object.class, owner, name, oid, access, type, widget, null, null);
	}
}
