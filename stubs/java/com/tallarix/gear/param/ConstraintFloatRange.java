/*
 * Stand-in for the host program's float range constraint; its getters never return null (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ConstraintFloatRange extends ConstraintNumber {

	private final Float minval;
	private final Float maxval;
	private final Float minDisplay;
	private final Float maxDisplay;
	private final Float stepSize;
	private int realPrecision;

	/**
	 * The display bounds and the step may be null: the display bounds are then the range's own
	 * and the step 0.
	 */
	public ConstraintFloatRange(Float minval, Float maxval, Float minDisplay, Float maxDisplay, Float stepSize, int realPrecision) {
		this.minval = minval;
		this.maxval = maxval;
		this.minDisplay = minDisplay;
		this.maxDisplay = maxDisplay;
		this.stepSize = stepSize;
		this.realPrecision = realPrecision;
	}

	@Override
	public int getType() {
		return 5;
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
		return stepSize != null ? stepSize : 0f;
	}

	public int getRealPrecision() {
		return realPrecision;
	}

	public void setRealPrecision(int realPrecision) {
		this.realPrecision = realPrecision;
	}
}
