/*
 * Stand-in for the host program's string choice constraint whose choices have display names (the host is not part of this project).
 */
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

public class ConstraintStringStringChoice extends ConstraintString {

	private final NamedChoice[] choices;
	private final boolean strict;

	public ConstraintStringStringChoice(NamedChoice[] choices, boolean strict) {
		this.choices = choices;
		this.strict = strict;
	}

	@Override
	public int getType() {
		return 6;
	}

	public NamedChoice[] getChoices() {
		return choices;
	}

	public boolean isStrict() {
		return strict;
	}
}
