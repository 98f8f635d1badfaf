package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Constraint.ConstraintType;

import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ParamOwner;

/**
 * Utility for converting between catena.core.constraint.Constraint and
 * {@link Constraint}. This should function as a facade for all of the other
 * familiy-specific constraint deserializers.
 */
public class ConstraintDeserializer {

    private ConstraintDeserializer() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Converts a serialized Constraint into a Gear Constraint.
     * 
     * @param owner The owner of the redeemed constraint.
     * @param serializedConstraint The serialized constraint.
     * @return The deserialized Constraint.
     */
    public static Constraint deserializeConstraint(ParamOwner owner, catena.core.constraint.Constraint serializedConstraint) {
        if (serializedConstraint == null) {
            return null;
        }

        // A reference OID wins over any inline payload: the owner's shared constraint with that
        // OID is returned. owner must therefore be non-null whenever a reference is present.
        if (serializedConstraint.hasRefOid()) {
            return owner.getSharedConstraint(OIDUtils.getFrom(serializedConstraint.getRefOid()));
        }

        // Numeric values of the catena constraint type
        switch (serializedConstraint.getTypeValue()) {

            // These types match those ConstraintSerializer writes.
            case ConstraintType.INT_RANGE_VALUE: {
                return RangeConstraintsDeserializer.deserializeConstraintIntRange(serializedConstraint.getInt32Range());
            }

            case ConstraintType.FLOAT_RANGE_VALUE: {
                return RangeConstraintsDeserializer.deserializeConstraintFloatRange(serializedConstraint.getFloatRange());
            }

            case ConstraintType.INT_CHOICE_VALUE: {
                // The owner's locale info resolves polyglot names, so owner must also be non-null
                // for choice and alarm types.
                return ChoiceConstraintsDeserializer.deserializeConstraintIntChoice(serializedConstraint.getInt32Choice(), owner.getLocaleInfo());
            }

            case ConstraintType.STRING_CHOICE_VALUE: {
                return ChoiceConstraintsDeserializer.deserializeConstraintStringChoice(serializedConstraint.getStringChoice());
            }

            case ConstraintType.STRING_STRING_CHOICE_VALUE: {
                return ChoiceConstraintsDeserializer.deserializeConstraintStringStringChoice(serializedConstraint.getStringStringChoice(), owner.getLocaleInfo());
            }

            case ConstraintType.ALARM_TABLE_VALUE: {
                return AlarmTableDeserializer.deserializeAlarmTable(serializedConstraint.getAlarmTable(), owner.getLocaleInfo());
            }

            // Any other type value yields null, the same result as a null input.
            default: {
                return null;
            }
        }
    }

}
