/*
 * Stand-in for the host program's base of connectable frames (the host is not part of this
 * project).
 */
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;

public abstract class AbstractConnectableGearFrame extends GearFrame implements IConnectableGearFrame {

	protected AbstractConnectableGearFrame(ConnectionSettings connectionSettings) {
		super(connectionSettings);
	}
}
