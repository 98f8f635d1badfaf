/*
 * Stand-in for the host program's share centre server base (the host is not part of this
 * project): the host shares and unshares its devices through it.
 */
package com.tallarix.gear.sharecentre;

import com.tallarix.gear.device.Device;

public abstract class AbstractGearProxyServer {

	public void shareDevice(int slot, Device device) {
		reallyShareDevice(slot, device);
	}

	public void unshareDevice(int slot, Device device) {
		reallyUnshareDevice(slot, device);
	}

	protected abstract void reallyShareDevice(Integer slot, Device device);

	protected abstract void reallyUnshareDevice(Integer slot, Device device);

	public abstract void close();

	public abstract int getConnectionCount();
}
