package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.FloatRangeConstraint;
import catena.core.constraint.Int32RangeConstraint;

import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintIntRange;

/**
 * Utility for converting between Catena constraints of the RangeConstraint
 * family and Gear equivalents.
 */
public class RangeConstraintsSerializer {

  private RangeConstraintsSerializer() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Converts a ConstraintIntRange constraint into an Int32RangeConstraint.
   * 
   * @param range The ConstraintIntRange constraint.
   * @return The serialized Int32RangeConstraint.
   */
  public static Int32RangeConstraint serializeConstraintIntRange(ConstraintIntRange range) {
    if (range == null) {
      return null;
    }

    Int32RangeConstraint.Builder builder = Int32RangeConstraint.newBuilder();

    // Every getter is unboxed with intValue, so none may return null. A non-int Number is
    // narrowed; for example, 2.7 becomes 2.
    builder.setMinValue(range.getMinval().intValue());
    builder.setMaxValue(range.getMaxval().intValue());
    builder.setStep(range.getStepSize().intValue());
    builder.setDisplayMin(range.getMinDisplay().intValue());
    builder.setDisplayMax(range.getMaxDisplay().intValue());

    return builder.build();
  }

  /**
   * Converts a ConstraintFloatRange constraint into a FloatRangeConstraint.
   * 
   * @param range The ConstraintFloatRange constraint.
   * @return The serialized FloatRangeConstraint.
   */
  public static FloatRangeConstraint serializeConstraintFloatRange(ConstraintFloatRange range) {
    if (range == null) {
      return null;
    }

    FloatRangeConstraint.Builder builder = FloatRangeConstraint.newBuilder();

    // floatValue narrows wider values to the nearest float, for example double 0.1 to 0.1f. None
    // of these getters may return null.
    builder.setMinValue(range.getMinval().floatValue());
    builder.setMaxValue(range.getMaxval().floatValue());
    builder.setStep(range.getStepSize().floatValue());
    builder.setDisplayMin(range.getMinDisplay().floatValue());
    builder.setDisplayMax(range.getMaxDisplay().floatValue());

    return builder.build();
  }

}
