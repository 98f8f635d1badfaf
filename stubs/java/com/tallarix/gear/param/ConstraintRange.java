/*
 * Stand-in for the host program's range constraint base (the host is not part of this project);
 * its getters never return null.
 */
package com.tallarix.gear.param;

public abstract class ConstraintRange extends ConstraintNumber {

	private final Number minval;
	private final Number maxval;
	private final Number minDisplay;
	private final Number maxDisplay;
	private final Number stepSize;
	private final Number noStep;

	/**
	 * The display bounds and the step may be null: the display bounds are then the range's own
	 * and the step noStep.
	 */
	protected ConstraintRange(Number minval, Number maxval, Number minDisplay, Number maxDisplay, Number stepSize, Number noStep) {
		this.minval = minval;
		this.maxval = maxval;
		this.minDisplay = minDisplay;
		this.maxDisplay = maxDisplay;
		this.stepSize = stepSize;
		this.noStep = noStep;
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
		return stepSize != null ? stepSize : noStep;
	}
}
