/*
 * Stand-in for the host program's monitored device (the host is not part of this project): a
 * device with a service thread of its own.
 */
package com.tallarix.gear.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMonitoredDevice extends Device {

	private static final Logger log = LoggerFactory.getLogger(AbstractMonitoredDevice.class);
	private static final int TICK_MS = 1000;

	private final Object serviceLock = new Object();
	private boolean serviceNeeded = false;

	protected AbstractMonitoredDevice(int slot, GearFrame frame) {
		super(slot, frame);
	}

	/**
	 * Called on the service thread.
	 *
	 * @return true if there is more work to do at once
	 */
	public abstract boolean serviceDevice();

	/**
	 * Called on the service thread at each tick that passes with no work.
	 */
	public boolean tickOnline() {
		return false;
	}

	/**
	 * Wakes the service thread.
	 */
	public void notifyServiceNeeded() {
		synchronized (serviceLock) {
			serviceNeeded = true;
			serviceLock.notifyAll();
		}
	}

	/**
	 * Starts the service thread: it calls serviceDevice again while that returns true, else waits
	 * for notifyServiceNeeded or a tick, until the device closes.
	 */
	public void startDeviceMonitor() {
		Thread thread = new Thread(this::runService, "Device service, slot " + getSlot());
		thread.setDaemon(true);
		thread.start();
	}

	private void runService() {
		try {
			while (!isClosed()) {
				boolean more;
				try {
					more = serviceDevice();
				} catch (RuntimeException e) {
					log.warn("Service of slot {} failed", getSlot(), e);
					more = false;
				}
				if (!more) {
					boolean ticked;
					synchronized (serviceLock) {
						if (!serviceNeeded) {
							serviceLock.wait(TICK_MS);
						}
						ticked = !serviceNeeded;
						serviceNeeded = false;
					}
					if (ticked) {
						tickOnline();
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void closeDevice() {
		super.closeDevice();
		notifyServiceNeeded();
	}
}
