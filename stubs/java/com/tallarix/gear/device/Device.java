/*
 * Stand-in for the host program's device (the host is not part of this project): its slot,
 * params, commands, menus, locale info, online flag, listeners and external objects. A plain
 * device of this class is a local device: a change asked of one of its params is applied.
 */
package com.tallarix.gear.device;

import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.LocaleManager;
import com.tallarix.gear.param.ArrayParamListener;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamOwner;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.CommandTable;
import com.tallarix.gear.param.cmd.ICommandOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device implements ParamOwner, ICommandOwner {

	private final int slot;
	private volatile ParamTable params = new ParamTable(this);
	private volatile CommandTable commands = new CommandTable(this, this);
	private volatile IDeviceLocaleInfo localeInfo = LocaleManager.getDefault().getDefaultLocaleInfo();
	/** Status, config and extra menu, by menu ID. */
	private final DeviceMenu[] menus = new DeviceMenu[3];
	private volatile boolean online = false;
	private volatile boolean closed = false;
	private final List<DeviceListener2> deviceListeners = new CopyOnWriteArrayList<>();
	private final List<ArrayParamListener> paramListeners = new CopyOnWriteArrayList<>();

	/**
	 * @param slot the slot of the device in its frame
	 * @param frame the frame that holds the device; null for a device of the host's own
	 */
	public Device(int slot, GearFrame frame) {
		this.slot = slot;
	}

	public int getSlot() {
		return slot;
	}

	@Override
	public Device getDevice() {
		return this;
	}

	public ParamTable getParams() {
		return params;
	}

	public void setParams(ParamTable params) {
		this.params = params;
	}

	public CommandTable getCommands() {
		return commands;
	}

	public void setCommandTable(CommandTable commands) {
		this.commands = commands;
	}

	public void putParam(Param<?> param) {
		params.put(param);
	}

	public void putCommand(Param<?> command) {
		commands.put(command);
	}

	public Param<?> getCommand(ObjectID oid) {
		return commands.get(oid);
	}

	public Param<?> locateParam(ObjectID oid) {
		return params.get(oid);
	}

	public Param<?> locateParam(String oid) {
		return locateParam(OIDUtils.getFrom(oid));
	}

	@Override
	public Param<?> getParam(ObjectID oid) {
		return locateParam(oid);
	}

	@Override
	public void addAlias(ObjectID oid, ObjectID alias) {
		params.addAlias(oid, alias);
	}

	@Override
	public IDeviceLocaleInfo getLocaleInfo() {
		return localeInfo;
	}

	public void setLocaleInfo(IDeviceLocaleInfo localeInfo) {
		this.localeInfo = localeInfo;
	}

	/**
	 * A plain device keeps no shared constraints.
	 */
	@Override
	public Constraint getSharedConstraint(ObjectID oid) {
		return null;
	}

	public void setDeviceMenu(DeviceMenu menu) {
		menus[menu.getMenuID()] = menu;
	}

	public DeviceMenu getStatusMenu() {
		return menus[0];
	}

	public DeviceMenu getConfigMenu() {
		return menus[1];
	}

	public DeviceMenu getExtraMenu() {
		return menus[2];
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		if (this.online != online) {
			this.online = online;
			deviceListeners.forEach(l -> l.statusChanged(this));
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeDevice() {
		closed = true;
		deviceListeners.forEach(l -> l.deviceClosed(this));
	}

	/**
	 * Tells the device's listeners that its model changed.
	 */
	protected void doInitDevice() {
		deviceListeners.forEach(l -> l.deviceChanged(this));
	}

	public void addDeviceListener(DeviceListener2 listener) {
		deviceListeners.add(listener);
	}

	public void removeDeviceListener(DeviceListener2 listener) {
		deviceListeners.remove(listener);
	}

	/**
	 * Tells the device's listeners that a property changed, such as EO_CHANGED with the OID of
	 * a changed external object.
	 */
	public void firePropertyUpdated(String propertyName, Object oldValue, Object newValue) {
		deviceListeners.forEach(l -> l.propertyUpdated(propertyName, oldValue, newValue));
	}

	public void addAllParamChangeListener(ArrayParamListener listener) {
		paramListeners.add(listener);
	}

	public void removeAllParamChangeListener(ArrayParamListener listener) {
		paramListeners.remove(listener);
	}

	@Override
	public void fireParamChanged(Param<?> param, int index) {
		for (ArrayParamListener listener : paramListeners) {
			if (index < 0) {
				listener.paramChanged(param);
			} else {
				listener.paramChanged(param, index);
			}
		}
	}

	@Override
	public void fireParamChangeRejected(Param<?> param) {
		paramListeners.forEach(l -> l.paramChangeRejected(param));
	}

	public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
		return getExternalObject(OIDUtils.getFrom(oid));
	}

	public ExternalObject getExternalObject(ObjectID oid) throws ExternalObjectException {
		ExternalObject eo = params.getExternalObjectTable().get(oid);
		if (eo == null) {
			throw new ExternalObjectException(oid, "not found");
		}
		return eo;
	}

	@Override
	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {
		requestParamChange(param, -1, newValue);
	}

	/**
	 * A local device applies the change at once.
	 */
	@Override
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		param.setValue(this, newValue, index, Param.UpdateType.Report);
	}
}
