/*
 * Runs a CatenaGearFrame against a local CatenaProxyServer on a free port. Before each test the
 * server shares one Device in slot 1; after each test both the frame and the server are closed.
 * One test checks status, identifiers, the retry delays after the server stops, recovery on
 * restart, and close. The other shares and unshares a second slot while slot 1 stays online.
 */
package com.tallarix.gear.catena.frame;

import static com.tallarix.gear.catena.CatenaTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.catena.device.CatenaDevice;
import com.tallarix.gear.catena.proxy.CatenaProxyServer;
import com.tallarix.gear.device.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class CatenaGearFrameTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own free port, settings and
	 * server.
	 */
	final int port = freePort();
	final ConnectionSettings settings = settings(port);
	final CatenaProxyServer server = new CatenaProxyServer();
	CatenaGearFrame frame;

	@BeforeEach
	void connectFrame() throws Exception {
		server.setPort(port);
		server.shareDevice(1, new Device(1, null));
		frame = connect(settings);
		// Tests start only after slot 1 has shown up as an online CatenaDevice, so no assertion
		// runs against a frame still connecting.
		waitFor("slot 1 online", () -> frame.getDevice(1) instanceof CatenaDevice d && d.isOnline());
	}

	@AfterEach
	void close() {
		frame.closeGearFrame(0);
		server.close();
	}

	@Test
	@DisplayName("status, identifiers, retry with growing delay after the stream ends, close")
	void connectRetryClose() {
		assertEquals(0, frame.getStatus());
		assertEquals("Online", frame.getStatusText());
		assertEquals("localhost:" + port, frame.getPrimaryIdentifier());
		settings.setSetting("node-id", "studio-a");
		// The identifier is read from the same settings object, so setting node-id replaces
		// "localhost:" plus port with "studio-a".
		assertEquals("studio-a", frame.getPrimaryIdentifier());
		Device remote = frame.getDevice(1);
		List<Long> told = new CopyOnWriteArrayList<>();
		// Records the time of each status notice; the test treats notice 0 as the stream end and
		// notices 1 and 2 as the failed retries.
		frame.addStatusListener((f, status, text) -> told.add(System.nanoTime()));
		server.close();
		waitFor("offline", () -> frame.getStatus() == 3 && "Offline".equals(frame.getStatusText()) && !remote.isOnline());
		waitFor("stream end and two failed retries", () -> told.size() >= 3);
		long first = told.get(1) - told.get(0), second = told.get(2) - told.get(1);
		// The gap between the second and third notice must exceed the first gap by over half a
		// second (500,000,000 ns), which shows the delay grows.
		assertTrue(second > first + 500_000_000L, "retry delays " + first + ", " + second);
		server.restart();
		waitFor("back online", () -> frame.isOnline() && remote.isOnline());
		frame.closeGearFrame(0);
		// Closing the frame also closes the device it created, as remote shows.
		assertTrue(frame.isClosed() && remote.isClosed());
		assertEquals("Offline", frame.getStatusText());
	}

	@Test
	@DisplayName("a slot added makes an online CatenaDevice, a slot removed takes it offline")
	void slots() {
		Device other = new Device(2, null);
		server.shareDevice(2, other);
		waitFor("slot 2 online and loaded", () -> frame.getDevice(2) instanceof CatenaDevice d && d.isOnline() && d.isInitialized());
		Device remote = frame.getDevice(2);
		server.unshareDevice(2, other);
		waitFor("slot 2 offline", () -> !remote.isOnline());
		assertTrue(frame.getDevice(1).isOnline());
	}
}
