/*
 * Gear frame backed by one client, with the host, port, SSL flag and certificate file read from
 * connection settings. It creates a device per slot when push updates first mention that slot, and
 * marks slots online or offline as they are added or removed. Whenever the client reports a stream
 * change, it refreshes the status and schedules a reconnect on a shared timer, waiting one more
 * second per attempt up to ten seconds. Closing the frame drops the client, and that stops further
 * retries.
 */
package com.tallarix.gear.catena.frame;

import catena.core.device.Device;
import catena.core.device.PushUpdates;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.IOUtils;
import com.tallarix.gear.catena.device.CatenaDevice;
import com.tallarix.gear.device.AbstractConnectableGearFrame;
import com.tallarix.gear.device.IConnectableGearFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CatenaGearFrame extends AbstractConnectableGearFrame implements IConnectableGearFrame {

	/**
	 * Settings key whose value is the path of the certificate file.
	 */
	public final static String PROP_CERT_PATH = "ssl";
	
	/**
	 * A single daemon timer is shared by all frames, so retry tasks run one at a time on one
	 * thread and do not keep the JVM alive.
	 */
	private static Timer retryTimer = new Timer("CatenaGearFrame Retry Timer", true);

	/**
	 * retryScheduled keeps at most one pending retry per frame; retryCount sets the delay of the
	 * next one.
	 */
	private volatile boolean retryScheduled = false;
	private volatile int retryCount = 0;
	
	private CatenaClient catenaClient;
	
	public CatenaGearFrame(ConnectionSettings connectionSettings) {
		super(connectionSettings);
	}

	@Override
	public void closeGearFrame(int closeReason) {
		super.closeGearFrame(closeReason);
		disconnect(); 
	}
	
	public void disconnect() {
		if (catenaClient != null) {
			catenaClient.disconnect();
		}
		// A null client makes scheduleRetry and any pending retry task return without
		// reconnecting.
		catenaClient = null;
	}

	public void connect() throws IOException {
		if (catenaClient == null) {
			// The host, port and certificate are read only when the client is first created and
			// are reused on later reconnects.
			catenaClient = new CatenaClient(getHostname(), getPort(), isUseSSL(), getCertBytes(), this);
		}
		catenaClient.connect(Device.DetailLevel.MINIMAL, System.getProperty("DashBoard.build"));
	}

	/**
	 * Return true if we are to use SSL encryption over the connection.
	 */
	private boolean isUseSSL() {
		return "SSL".equals(getConnectionSettings().getSetting("connectionType"));
	}

	// Reads the configured certificate file; null if SSL is off or no readable file is set
	private byte[] getCertBytes() {
		if (!isUseSSL()) {
			return null;
		}
		if (!getConnectionSettings().hasSetting(PROP_CERT_PATH)) {
			return null;
		}
		File certificateFile = new File(getConnectionSettings().getSetting(PROP_CERT_PATH));
		if (!certificateFile.exists()) {
			return null;
		}
		try (FileInputStream fis = new FileInputStream(certificateFile)) {
			return IOUtils.readAllBytes(fis);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private String getHostname() {
		return getConnectionSettings().getSetting("address");
	}

	private int getPort() {
		// Throws NumberFormatException if the port setting is missing or not numeric.
		return Integer.parseInt(getConnectionSettings().getSetting("port"));
	}

	public CatenaClient getClient() {
		return catenaClient;
	}

	public void reconnect() throws IOException {
		connect();
	}

	public void tryHandshake() throws IOException {
	}

	public String getPrimaryIdentifier() {
		// The node-id setting wins; without it the identifier is the "hostname:port" string.
		String unique = getConnectionSettings().getSetting("node-id");
		if (unique != null) {
			return unique;
		}
		return getSecondaryIdentifiers()[0];
	}
	
	public String[] getSecondaryIdentifiers() {
		return new String[] { getHostname() + ":" + getPort() };
	}

	public String getStatusText() {
		if (!isOnline()) {
			return "Offline";
		}
		return super.getStatusText();
	}

	public int getStatus() {
		if (!isOnline()) {
			return 3; // offline status
		}
		return super.getStatus();
	}

	public boolean isOnline() {
		if (catenaClient != null && catenaClient.isOnline()) {
			return true;
		}
		return false;
	}

	/**
	 * The client calls this on stream completion, error or disconnect, so it may run on a gRPC
	 * thread.
	 */
	void connectionChanged() {
		updateDeviceOnlineStatus();
		notifyStatusChanged(getStatus(), getStatusText());
		scheduleRetry();
	}
	
	protected synchronized void scheduleRetry() {
		// synchronized so concurrent callbacks schedule at most one task; each skipped call also
		// resets the backoff count to zero.
		if (retryScheduled || isOnline() || isClosed() || catenaClient == null) {
			retryCount = 0;
			return;
		}
		retryScheduled = true;
		retryCount++;
		retryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cleared first so that, if this attempt fails, connectionChanged can schedule the
				// next retry.
				retryScheduled = false;
				// Checked again because the frame may have closed or come back online during the
				// delay.
				if (isOnline() || isClosed() || catenaClient == null) {
					return;
				}
				try {
					connect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, getRetryTime());
	}

	private int getRetryTime() {
		// The delay grows one second per attempt and is capped: count 1 gives 1000 ms and count 4
		// gives 4000 ms, while count 15 is written back as 10 and gives 10000 ms.
		if (retryCount > 10) {
			retryCount = 10;
		}
		return retryCount * 1000;
	}
	
	protected CatenaDevice getOrCreateDevice(int slot) {
		com.tallarix.gear.device.Device d = getDevice(slot);
		// Double-checked: the lock is taken only when a device is missing or closed, and the check
		// is repeated inside it so two threads never add two devices for one slot.
		if (d == null || d.isClosed()) {
			synchronized(this){
				d = getDevice(slot);
				if (d == null || d.isClosed()) {
					d = new CatenaDevice(slot, this);
					addDevice(d);
				}
			}
		}
		return (CatenaDevice)d;
	}

	protected void markOnline(int slot) {
		com.tallarix.gear.device.Device d = getOrCreateDevice(slot);
		if (d != null) {
			d.setOnline(true);
		}
	}

	protected void markOffline(int slot) {
		// Unlike markOnline, this never creates a device for an unknown slot.
		com.tallarix.gear.device.Device d = getDevice(slot);
		if (d != null) {
			d.setOnline(false);
		}
	}
	
	/**
	 * Called by CatenaClient when a push update is received.
	 */
	void pushUpdateReceived(PushUpdates updates) {
		// Any update that is not refused, slots-added or slots-removed goes to the device at its
		// slot, which is created if needed; refused updates match no branch and are ignored.
		if (isDeviceUpdate(updates)) {
			int slot = updates.getSlot();
			CatenaDevice d = getOrCreateDevice(slot);
			d.pushUpdateReceived(updates);
		} else if (updates.hasSlotsAdded()) {
			updates.getSlotsAdded().getSlotsList().forEach(slot -> markOnline(slot));
		} else if (updates.hasSlotsRemoved()) {
			updates.getSlotsRemoved().getSlotsList().forEach(slot -> markOffline(slot));
		}
	}

	private boolean isDeviceUpdate(PushUpdates updates) {
		if (updates.hasRefused() || updates.hasSlotsAdded() || updates.hasSlotsRemoved()) {
			return false;
		}
		return true;
	}

}
