package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.FloatRangeConstraint;
import catena.core.constraint.Int32RangeConstraint;

import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintIntRange;

/**
 * Utility for converting between Catena constraints of the RangeConstraint
 * family and Gear equivalents.
 */
public class RangeConstraintsDeserializer {

  private RangeConstraintsDeserializer() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Converts an Int32RangeConstraint into a ConstraintIntRange constraint.
   * 
   * @param range The Int32RangeConstraint catena proto to convert
   * @return The deserialized ConstraintIntRange constraint.
   */
  public static ConstraintIntRange deserializeConstraintIntRange(Int32RangeConstraint range) {
    if (range == null) {
      return null;
    }

    // The catena API treats all properties here as required, so a display
    // min equal to the display max, or a step of 0, is treated as not set.

    Integer displayMin = range.getDisplayMin();
    // Equal display bounds mean unset, for example 0 and 0, and both become null.
    Integer displayMax = range.getDisplayMax();
    // Integer.equals compares values. Using == would compare boxed identity and fail for values
    // outside the small-integer cache.
    if (displayMin.equals(displayMax)) {
      displayMin = null;
      displayMax = null;
    }

    Integer stepSize = range.getStep();
    // A step of 0 means no step and becomes null.
    if (stepSize.equals(0)) {
      stepSize = null;
    }

    return new ConstraintIntRange(
        range.getMinValue(),
        range.getMaxValue(),
        displayMin,
        displayMax,
        stepSize);
  }

  /**
   * Converts a FloatRangeConstraint into a ConstraintFloatRange constraint.
   * 
   * @param range The FloatRangeConstraint catena proto to convert
   * @return The deserialized ConstraintFloatRange constraint.
   */
  public static ConstraintFloatRange deserializeConstraintFloatRange(FloatRangeConstraint range) {
    if (range == null) {
      return null;
    }

    // The catena API treats all properties here as required, so a display
    // min equal to the display max, or a step of 0, is treated as not set.

    Float displayMin = range.getDisplayMin();
    Float displayMax = range.getDisplayMax();
    // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f count as
    // different.
    if (displayMin.equals(displayMax)) {
      displayMin = null;
      displayMax = null;
    }

    Float stepSize = range.getStep();
    // Because of Float.equals, a step of -0.0f is not equal to 0 and stays set.
    if (stepSize.equals(0f)) {
      stepSize = null;
    }

    return new ConstraintFloatRange(
        range.getMinValue(),
        range.getMaxValue(),
        displayMin,
        displayMax,
        stepSize,
        0);
  }
  
}
