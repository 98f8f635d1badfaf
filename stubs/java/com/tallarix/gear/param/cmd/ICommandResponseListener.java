/*
 * Stand-in for the host program's command response listener (the host is not part of this
 * project).
 */
package com.tallarix.gear.param.cmd;

public interface ICommandResponseListener {

	/**
	 * @param success false when the device answered with an exception
	 * @param result the reply's value, or the exception's message
	 */
	void responseRecieved(Command command, boolean success, Object result);
}
