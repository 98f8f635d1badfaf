/*
 * Stand-in for the host program's alarm: a bit of an alarm word with its severity (0 to 4) and message (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class Alarm {

	private final int bitno;
	private final int severity;
	private final String message;

	public Alarm(int bitno, int severity, String message) {
		this.bitno = bitno;
		this.severity = severity;
		this.message = message;
	}

	public int getBitno() {
		return bitno;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}
}
