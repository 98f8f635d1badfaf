/*
 * Stand-in for the host program's int range constraint; its getters never return null (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ConstraintIntRange extends ConstraintNumber {

	private final Integer minval;
	private final Integer maxval;
	private final Integer minDisplay;
	private final Integer maxDisplay;
	private final Integer stepSize;

	/**
	 * The display bounds and the step may be null: the display bounds are then the range's own
	 * and the step 0.
	 */
	public ConstraintIntRange(Integer minval, Integer maxval, Integer minDisplay, Integer maxDisplay, Integer stepSize) {
		this.minval = minval;
		this.maxval = maxval;
		this.minDisplay = minDisplay;
		this.maxDisplay = maxDisplay;
		this.stepSize = stepSize;
	}

	@Override
	public int getType() {
		return 1;
	}

	public Number getMinval() {
		return minval;
	}

	public Number getMaxval() {
		return maxval;
	}

	public Number getMinDisplay() {
		return minDisplay != null ? minDisplay : minval;
	}

	public Number getMaxDisplay() {
		return maxDisplay != null ? maxDisplay : maxval;
	}

	public Number getStepSize() {
		return stepSize != null ? stepSize : 0;
	}
}
