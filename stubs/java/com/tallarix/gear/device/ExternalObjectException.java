/*
 * Stand-in for the host program's external-object exception (the host is not part of this
 * project).
 */
package com.tallarix.gear.device;

import com.tallarix.gear.param.ObjectID;

public class ExternalObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExternalObjectException(Throwable cause) {
		super(cause);
	}

	public ExternalObjectException(ObjectID oid, String message) {
		super("External object " + oid + ": " + message);
	}
}
