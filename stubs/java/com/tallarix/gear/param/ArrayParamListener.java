/*
 * Stand-in for the host program's param listener (the host is not part of this project).
 */
package com.tallarix.gear.param;

public interface ArrayParamListener {

	void paramChanged(Param<?> param);

	void paramChanged(Param<?> param, int index);

	default void paramChangeRejected(Param<?> param) {
	}
}
