/*
 * Stand-in for the host program's frame factory interface (the host is not part of this project).
 */
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;

import java.io.IOException;

public interface IGearFrameFactory {

	GearFrame createFrame(ConnectionSettings connectionSettings) throws IOException;
}
