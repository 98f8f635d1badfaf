/*
 * Stand-in for the host program's parameter encoding exception (the host is not part of this
 * project).
 */
package com.tallarix.gear.param;

public class ParameterEncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterEncodingException(String message) {
		super(message);
	}
}
