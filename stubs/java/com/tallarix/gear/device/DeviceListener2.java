/*
 * Stand-in for the host program's device listener (the host is not part of this project).
 */
package com.tallarix.gear.device;

public interface DeviceListener2 {

	void statusChanged(Device device);

	void deviceChanged(Device device);

	void deviceClosed(Device device);

	void propertyUpdated(String propertyName, Object oldValue, Object newValue);
}
