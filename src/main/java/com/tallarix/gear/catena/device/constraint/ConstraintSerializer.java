package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Constraint;
import catena.core.constraint.Constraint.ConstraintType;

import com.tallarix.gear.param.AlarmTable;
import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintParamMap;
import com.tallarix.gear.param.ConstraintStringChoice;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;

/**
 * Utility for converting between {@link com.tallarix.gear.param.Constraint}
 * and {@link Constraint}. This should function as a facade for all of the other
 * familiy-specific constraint serializers.
 */
public class ConstraintSerializer {

  private ConstraintSerializer() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Converts a Gear Constraint into a serialized Constraint.
   * 
   * @param constraint The Gear Constraint to serialize.
   * @param sharedConstraints The collector of shared constraints for this device.
   * @return The serialized Constraint
   */
  @SuppressWarnings("unused")
  public static catena.core.constraint.Constraint serializeConstraint(com.tallarix.gear.param.Constraint constraint, 
      SharedConstraintCollector sharedConstraints) {
    if (constraint == null) {
      return null;
    }

    // This is set only the first time a shared constraint is seen. It makes the full body go to
    // the collector while the caller receives just a reference.
    boolean addSharedConstraint = false;
    catena.core.constraint.Constraint.Builder builder = catena.core.constraint.Constraint.newBuilder();
    ObjectID oid = null;

    // If this is a shared constraint, the Constraint object delivered to the
    // shared constraint collector must be the Constraint pointed to by the shared
    // constraint, not the serialized Constraint that is returned from this
    // function.
    if (constraint.getExternalObject() != null && sharedConstraints != null) {
      // The external object's OID string is the key used in the collector, for both the lookup and
      // the later add.
      oid = OIDUtils.getFrom(constraint.getExternalObject().getOid());

      if (sharedConstraints.containsConstraint(oid.toString())) {
        // We can short-cut here because we know that getExternalObject returned a
        // shared constraint that has been serialized before.
        builder.setRefOid(oid.toString());
        return builder.build();
      }

      // This is the first time this OID has been seen, so the full body is built below and handed
      // to the collector before returning.
      addSharedConstraint = true;
    }

    // Gear constraint types are mapped to the numeric catena constraint types
    switch (constraint.getType()) {

      // Gear types 1 and 5 both take this branch, and the concrete class picks int32 (2) or float
      // (4). If neither class matches, the builder is left without a type or payload.
      case 1:
      case 5: {
        if (constraint instanceof ConstraintIntRange) {
          ConstraintIntRange range = (ConstraintIntRange) constraint;
          builder.setInt32Range(RangeConstraintsSerializer.serializeConstraintIntRange(range));
          builder.setTypeValue(ConstraintType.INT_RANGE_VALUE);

        } else if (constraint instanceof ConstraintFloatRange) {
          ConstraintFloatRange range = (ConstraintFloatRange) constraint;
          builder.setFloatRange(RangeConstraintsSerializer.serializeConstraintFloatRange(range));
          builder.setTypeValue(ConstraintType.FLOAT_RANGE_VALUE);
        }
        break;
      }

      case 2: {
        // As in every branch here, a class that does not match leaves the constraint with no
        // payload and no type set.
        if (constraint instanceof ConstraintIntChoice) {
          ConstraintIntChoice choice = (ConstraintIntChoice) constraint;
          builder.setInt32Choice(ChoiceConstraintsSerializer.serializeConstraintIntChoice(choice));
          builder.setTypeValue(ConstraintType.INT_CHOICE_VALUE);
        }
        break;
      }

      case 4: {
        if (constraint instanceof ConstraintStringChoice) {
          ConstraintStringChoice choice = (ConstraintStringChoice) constraint;
          builder.setStringChoice(ChoiceConstraintsSerializer.serializeConstraintStringChoice(choice));
          builder.setTypeValue(ConstraintType.STRING_CHOICE_VALUE);
        }
        break;
      }

      case 6: {
        if (constraint instanceof ConstraintStringStringChoice) {
          ConstraintStringStringChoice choice = (ConstraintStringStringChoice) constraint;
          builder.setStringStringChoice(ChoiceConstraintsSerializer.serializeConstraintStringStringChoice(choice));
          builder.setTypeValue(ConstraintType.STRING_STRING_CHOICE_VALUE);
        }
        break;
      }

      // Type 15 produces a constraint with no type and no payload.
      case 15: {
          if (constraint instanceof ConstraintParamMap) {
            // Parameter map constraints are not serialized.
          }
          break;
      }

      case 10: {
        if (constraint instanceof AlarmTable) {
          AlarmTable alarmTable = (AlarmTable) constraint;
          builder.setAlarmTable(AlarmTableSerializer.serializeAlarmTable(alarmTable));
          builder.setTypeValue(ConstraintType.ALARM_TABLE_VALUE);
        }
        break;
      }

      // Putting default before case 14 does not change matching: Java picks the case label first,
      // so 14 still reaches its own branch.
      default: {
        builder.setType(catena.core.constraint.Constraint.ConstraintType.UNDEFINED);
        break;
      }
      
      case 14: {
        // Type 14 only records a reference. getExternalObject must be non-null here, or this line
        // throws a NullPointerException.
        builder.setRefOid(OIDUtils.getFrom(constraint.getExternalObject().getOid()).toString());
        break;
      }

    }

    // The collector stores the full body under the OID, and every caller gets only a bare
    // reference. This way each shared body is sent once per collector.
    if (addSharedConstraint) {
      sharedConstraints.addSerializedConstraint(oid.toString(), builder.build());
      // A fresh builder is used so the returned reference carries no inline payload.
      return catena.core.constraint.Constraint.newBuilder().setRefOid(oid.toString()).build();
    }

    return builder.build();
  }

}
