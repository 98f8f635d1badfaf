/*
 * Stand-in for the host program's struct field (the host is not part of this project).
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.Param;

public interface ISubParam {

	String getSubOid();

	Param<?> getParam();
}
