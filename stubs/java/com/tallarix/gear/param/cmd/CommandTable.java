/*
 * Stand-in for the host program's command table (the host is not part of this project): a
 * device's commands by OID. It owns them as params and hands the rest on to the device.
 */
package com.tallarix.gear.param.cmd;

import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamOwner;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;

public class CommandTable implements ParamOwner {

	private final ParamOwner paramOwner;
	private final ParamTable commands = new ParamTable(this);

	/**
	 * @param commandOwner who runs the commands
	 * @param paramOwner the owner of the device's params
	 */
	public CommandTable(ICommandOwner commandOwner, ParamOwner paramOwner) {
		this.paramOwner = paramOwner;
	}

	public void put(Param<?> command) {
		commands.put(command);
	}

	public Param<?> get(ObjectID oid) {
		return commands.get(oid);
	}

	@Override
	public void addAlias(ObjectID oid, ObjectID alias) {
		commands.addAlias(oid, alias);
	}

	@Override
	public Param<?> getParam(ObjectID oid) {
		return paramOwner.getParam(oid);
	}

	@Override
	public IDeviceLocaleInfo getLocaleInfo() {
		return paramOwner.getLocaleInfo();
	}

	@Override
	public Constraint getSharedConstraint(ObjectID oid) {
		return paramOwner.getSharedConstraint(oid);
	}

	@Override
	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {
		paramOwner.requestParamChange(param, newValue);
	}

	@Override
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		paramOwner.requestParamChange(param, index, newValue);
	}
}
