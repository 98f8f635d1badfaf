/*
 * Stand-in for the host program's connectable frame interface (the host is not part of this
 * project): what the host calls on a frame that connects to a remote service.
 */
package com.tallarix.gear.device;

import java.io.IOException;

public interface IConnectableGearFrame {

	void connect() throws IOException;

	void disconnect();

	void reconnect() throws IOException;

	String getPrimaryIdentifier();

	String[] getSecondaryIdentifiers();
}
