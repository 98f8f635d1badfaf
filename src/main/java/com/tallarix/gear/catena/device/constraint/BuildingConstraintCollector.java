package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Constraint;
import catena.core.device.Device;

/**
 * An {@link SharedConstraintCollector} that adds serialized constraints into
 * the underlying builder for a {@link Device} proto instance.
 */
public class BuildingConstraintCollector implements SharedConstraintCollector {

  /** The device builder to collect the constraints into. */
  private Device.Builder builder;

  /**
   * The builder is held, not copied, so every constraint added here goes into the caller's Device
   * builder.
   */
  public BuildingConstraintCollector(Device.Builder builder) {
    this.builder = builder;
  }

  @Override
  public boolean containsConstraint(String reference) {
    // Membership is read straight from the builder's constraints map, so an entry put there by any
    // other code also counts as already serialized.
    return builder.getConstraintsMap().containsKey(reference);
  }

  @Override
  public void addSerializedConstraint(String reference, Constraint serializedConstraint) {
    // putConstraints replaces any earlier entry under the same key, so a repeated OID keeps only
    // the last constraint.
    this.builder.putConstraints(reference, serializedConstraint);
  }

}
