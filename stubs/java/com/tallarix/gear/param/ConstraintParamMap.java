/*
 * Stand-in for the host program's param map constraint: the template a struct param follows (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ConstraintParamMap extends Constraint {

	private final ObjectID templateOid;

	public ConstraintParamMap(ObjectID templateOid) {
		this.templateOid = templateOid;
	}

	@Override
	public int getType() {
		return 15;
	}

	public ObjectID getTemplateOid() {
		return templateOid;
	}
}
