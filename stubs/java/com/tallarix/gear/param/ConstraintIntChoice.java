/*
 * Stand-in for the host program's int choice constraint (the host is not part of this project).
 */
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

public class ConstraintIntChoice extends ConstraintNumber {

	private final NamedChoice[] choices;

	public ConstraintIntChoice(NamedChoice[] choices) {
		this.choices = choices;
	}

	@Override
	public int getType() {
		return 2;
	}

	public NamedChoice[] getChoices() {
		return choices;
	}
}
