/*
 * Stand-in for the host program's int range constraint (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ConstraintIntRange extends ConstraintRange {

	/**
	 * The display bounds and the step may be null: the display bounds are then the range's own
	 * and the step 0.
	 */
	public ConstraintIntRange(Integer minval, Integer maxval, Integer minDisplay, Integer maxDisplay, Integer stepSize) {
		super(minval, maxval, minDisplay, maxDisplay, stepSize, 0);
	}

	@Override
	public int getType() {
		return 1;
	}
}
