/*
 * Stand-in for the host program's command owner (the host is not part of this project).
 */
package com.tallarix.gear.param.cmd;

import com.tallarix.gear.device.Device;

public interface ICommandOwner {

	Device getDevice();
}
