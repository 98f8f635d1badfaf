/*
 * Stand-in for the host program's alarm table constraint of an int param (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class AlarmTable extends ConstraintNumber {

	private final Alarm[] entries;

	public AlarmTable(Alarm[] entries) {
		this.entries = entries;
	}

	@Override
	public int getType() {
		return 10;
	}

	public Alarm[] getEntries() {
		return entries;
	}
}
