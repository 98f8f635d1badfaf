/*
 * Stand-in for the host program's frame (the host is not part of this project): its connection
 * settings, its devices by slot, its status and status listeners.
 */
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GearFrame {

	/**
	 * Told of every status the frame reports.
	 */
	public interface StatusListener {
		void statusChanged(GearFrame frame, int status, String statusText);
	}

	private final ConnectionSettings connectionSettings;
	private final Map<Integer, Device> devices = new ConcurrentHashMap<>();
	private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
	private volatile boolean closed = false;

	protected GearFrame(ConnectionSettings connectionSettings) {
		this.connectionSettings = connectionSettings;
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	public Device getDevice(int slot) {
		return devices.get(slot);
	}

	public void addDevice(Device device) {
		devices.put(device.getSlot(), device);
	}

	public int getStatus() {
		return 0;
	}

	public String getStatusText() {
		return "Online";
	}

	public boolean isOnline() {
		return !closed;
	}

	public void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	protected void notifyStatusChanged(int status, String statusText) {
		for (StatusListener listener : statusListeners) {
			listener.statusChanged(this, status, statusText);
		}
	}

	/**
	 * A frame that is offline takes its devices offline with it.
	 */
	protected void updateDeviceOnlineStatus() {
		if (!isOnline()) {
			devices.values().forEach(d -> d.setOnline(false));
		}
	}

	public void closeGearFrame(int closeReason) {
		closed = true;
		devices.values().forEach(Device::closeDevice);
	}

	public boolean isClosed() {
		return closed;
	}
}
