package com.tallarix.gear.catena.device.constraint;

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

            // These type numbers match those ConstraintSerializer writes: 2 int range, 4 float
            // range, 5 to 7 the choice family, and 8 the alarm table.
            case 2: {
                return RangeConstraintsDeserializer.deserializeConstraintIntRange(serializedConstraint.getInt32Range());
            }

            case 4: {
                return RangeConstraintsDeserializer.deserializeConstraintFloatRange(serializedConstraint.getFloatRange());
            }

            case 5: {
                // The owner's locale info resolves polyglot names, so owner must also be non-null
                // for choice and alarm types.
                return ChoiceConstraintsDeserializer.deserializeConstraintIntChoice(serializedConstraint.getInt32Choice(), owner.getLocaleInfo());
            }

            case 6: {
                return ChoiceConstraintsDeserializer.deserializeConstraintStringChoice(serializedConstraint.getStringChoice());
            }

            case 7: {
                return ChoiceConstraintsDeserializer.deserializeConstraintStringStringChoice(serializedConstraint.getStringStringChoice(), owner.getLocaleInfo());
            }

            case 8: {
                return AlarmTableDeserializer.deserializeAlarmTable(serializedConstraint.getAlarmTable(), owner.getLocaleInfo());
            }

            // Any other type value yields null, the same result as a null input.
            default: {
                return null;
            }
        }
    }

}
