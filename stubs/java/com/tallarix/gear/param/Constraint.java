/*
 * Stand-in for the host program's constraint base: a constraint may be shared, as the realized object of an external object (the host is not part of this project).
 */
package com.tallarix.gear.param;

import com.tallarix.gear.device.ExternalObject;

public abstract class Constraint {

	private ExternalObject externalObject;

	/**
	 * 1 or 5 range, 2 int choice, 4 string choice, 6 string-string choice, 10 alarm table,
	 * 14 reference, 15 param map.
	 */
	public abstract int getType();

	/**
	 * The external object of a shared constraint; null for one of a single param.
	 */
	public ExternalObject getExternalObject() {
		return externalObject;
	}

	/**
	 * Shares this constraint as the realized object of the given external object.
	 */
	public void setExternalObject(ExternalObject externalObject) {
		this.externalObject = externalObject;
		externalObject.setRealizedObject(this);
	}
}
