/*
 * Stand-in for the host program's binary param (the host is not part of this project); its value
 * may be null.
 */
package com.tallarix.gear.param;

public class ParamBinary extends Param<Byte> {

	public ParamBinary(ParamOwner owner, String name, ObjectID oid, Integer access, int type, Integer widget,
			Byte[] values) {
		super(Byte.class, owner, name, oid, access, type, widget, values, null);
	}
}
