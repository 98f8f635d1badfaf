/*
 * Stand-in for the host program's struct element (the host is not part of this project).
 */
package com.tallarix.gear.param.structs;

import java.util.Collection;

public interface ISubParamParent {

	Collection<ISubParam> getSubParams();
}
