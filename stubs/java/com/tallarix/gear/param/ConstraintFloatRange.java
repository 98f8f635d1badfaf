/*
 * Stand-in for the host program's float range constraint (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class ConstraintFloatRange extends ConstraintRange {

	private int realPrecision;

	/**
	 * The display bounds and the step may be null: the display bounds are then the range's own
	 * and the step 0.
	 */
	public ConstraintFloatRange(Float minval, Float maxval, Float minDisplay, Float maxDisplay, Float stepSize, int realPrecision) {
		super(minval, maxval, minDisplay, maxDisplay, stepSize, 0f);
		this.realPrecision = realPrecision;
	}

	@Override
	public int getType() {
		return 5;
	}

	public int getRealPrecision() {
		return realPrecision;
	}

	public void setRealPrecision(int realPrecision) {
		this.realPrecision = realPrecision;
	}
}
