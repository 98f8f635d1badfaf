/*
 * Builds a CatenaGearFrame from connection settings and starts its connection before returning it,
 * so an IOException from connect reaches the caller.
 */
package com.tallarix.gear.catena.frame;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.IGearFrameFactory;

import java.io.IOException;

public class CatenaFrameFactory implements IGearFrameFactory {

	public CatenaFrameFactory() {
	}

	@Override
	public GearFrame createFrame(ConnectionSettings connectionSettings) throws IOException {
		CatenaGearFrame frame = new CatenaGearFrame(connectionSettings);
		frame.connect();
		return frame;
	}

}
