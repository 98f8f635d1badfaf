/*
 * Stand-in for the host program's param owner (the host is not part of this project): what a
 * param asks of the device or table that holds it.
 */
package com.tallarix.gear.param;

import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;

public interface ParamOwner {

	IDeviceLocaleInfo getLocaleInfo();

	Constraint getSharedConstraint(ObjectID oid);

	Param<?> getParam(ObjectID oid);

	void addAlias(ObjectID oid, ObjectID alias);

	void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException;

	void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException;

	/**
	 * Told when a param's value changed; index is -1 when the whole value changed.
	 */
	default void fireParamChanged(Param<?> param, int index) {
	}

	/**
	 * Told when a change asked of a param was refused.
	 */
	default void fireParamChangeRejected(Param<?> param) {
	}
}
