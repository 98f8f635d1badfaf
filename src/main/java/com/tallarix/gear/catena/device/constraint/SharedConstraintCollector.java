package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Constraint;

/**
 * Shared constraint collector information for a device. When serialized
 * constraints are added to this collector, they may opt to share some
 * constraint references.
 */
public interface SharedConstraintCollector {

    /**
     * Check if the shared constraint collector has a shared constraint with a 
     * given reference.
     * 
     * @param reference The reference to check against.
     * @return {@code true} if the given reference is known by the collector as
     *         a shared constraint; {@code false} otherwise.
     */
    boolean containsConstraint(String reference);

    /**
     * Adds a serialized version of the specified shared constraint.
     * 
     * @param reference The reference to the constraint.
     * @param serializedConstraint The serialized shared constraint.
     */
  void addSerializedConstraint(String reference, Constraint serializedConstraint);

}
