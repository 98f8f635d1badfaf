package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Constraint;
import catena.core.device.DeviceComponent;

import io.grpc.stub.StreamObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * An {@link SharedConstraintCollector} that streams constraints back through
 * the underlying stream observer via a {@link DeviceComponent}.
 */
public class StreamingConstraintCollector implements SharedConstraintCollector {

  /** The set of constraint references that have been streamed back. */
  private Set<String> streamedConstraints = new HashSet<>();

  /** The observer to collect streamed constraints via. */
  private StreamObserver<DeviceComponent> streamObserver;

  /**
   * The observer is held, not copied. Shared constraints are pushed to it as they are added.
   */
  public StreamingConstraintCollector(StreamObserver<DeviceComponent> streamObserver) {
    this.streamObserver = streamObserver;
  }

  @Override
  public boolean containsConstraint(String reference) {
    // Only references streamed through this collector instance count. A new collector starts
    // empty, so it will send every shared body again.
    return streamedConstraints.contains(reference);
  }

  @Override
  public void addSerializedConstraint(String reference, Constraint serializedConstraint) {
    // Set.add returns false for a duplicate, so each OID is sent to the observer at most once.
    if (streamedConstraints.add(reference)) {
      // Each shared constraint goes out as its own DeviceComponent. ConstraintSerializer calls
      // this before returning the reference, so the body is sent before any component that refers
      // to it.
      this.streamObserver.onNext(DeviceComponent.newBuilder()
          .setSharedConstraint(DeviceComponent.ComponentConstraint.newBuilder()
            .setOid(reference)
            .setConstraint(serializedConstraint))
          .build());
    }
  }

}
