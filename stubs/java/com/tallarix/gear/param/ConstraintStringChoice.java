/*
 * Stand-in for the host program's string choice constraint (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ConstraintStringChoice extends ConstraintString {

	private final String[] choices;

	public ConstraintStringChoice(String[] choices) {
		this.choices = choices;
	}

	@Override
	public int getType() {
		return 4;
	}

	public String[] getChoices() {
		return choices;
	}
}
