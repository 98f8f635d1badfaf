/*
 * Stand-in for the host program's command execution (the host is not part of this project): the
 * arguments of one run of a command, who runs it and who hears the reply.
 */
package com.tallarix.gear.param.cmd;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Command {

	private static final AtomicInteger nextExecutionID = new AtomicInteger(1);

	private final ICommandOwner owner;
	private final Map<String, Object> arguments;
	private final ICommandResponseListener listener;
	private final int executionID = nextExecutionID.getAndIncrement();

	public Command(ICommandOwner owner, Map<String, Object> arguments, ICommandResponseListener listener) {
		this.owner = owner;
		this.arguments = arguments;
		this.listener = listener;
	}

	public ICommandOwner getOwner() {
		return owner;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}

	public ICommandResponseListener getListener() {
		return listener;
	}

	public int getExecutionID() {
		return executionID;
	}
}
