package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Int32ChoiceConstraint;
import catena.core.constraint.StringChoiceConstraint;
import catena.core.constraint.StringStringChoiceConstraint;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.catena.device.language.PolyglotTextSerializer;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintStringChoice;
import com.tallarix.gear.param.ConstraintStringStringChoice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility for converting between Catena constraints of the ChoiceConstraint
 * family and Gear equivalents.
 */
public class ChoiceConstraintsSerializer {

    private ChoiceConstraintsSerializer() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Converts a Gear NamedChoice into a Catena IntChoice.
     * 
     * @param choice The Gear NamedChoice.
     * @return The serialized IntChoice.
     */
    public static Int32ChoiceConstraint.IntChoice serializeIntNamedChoice(NamedChoice choice) {
        // A null choice gives null and no IntChoice is built.
        if (choice == null) {
            return null;
        }

        Int32ChoiceConstraint.IntChoice.Builder builder = Int32ChoiceConstraint.IntChoice.newBuilder();

        // The single Gear name is wrapped as polyglot text. This is the inverse of picking one
        // language when deserializing.
        builder.setName(PolyglotTextSerializer.serializePolyglotText(choice.getName()));
        // Int choices use getValue. String choices use getValueString instead.
        builder.setValue(choice.getValue());
        
        return builder.build();
    }

    /**
     * Converts a ConstraintIntChoice constraint into an Int32ChoiceConstraint.
     * 
     * @param choice The ConstraintIntChoice constraint.
     * @return The serialized Int32ChoiceConstraint.
     */
    public static Int32ChoiceConstraint serializeConstraintIntChoice(ConstraintIntChoice choice) {
        if (choice == null) {
            return null;
        }

        // Choices are serialized in array order, so the indexes match the Gear constraint.
        List<Int32ChoiceConstraint.IntChoice> choices = Arrays.stream(choice.getChoices())
            .map(ChoiceConstraintsSerializer::serializeIntNamedChoice)
            .collect(Collectors.toList());

        Int32ChoiceConstraint.Builder builder = Int32ChoiceConstraint.newBuilder();

        builder.addAllChoices(choices);

        return builder.build();
    }

    /**
     * Converts a ConstraintStringChoice constraint into a StringChoiceConstraint.
     * 
     * @param choice The ConstraintStringChoice constraint.
     * @return The serialized StringChoiceConstraint.
     */
    public static StringChoiceConstraint serializeConstraintStringChoice(ConstraintStringChoice choice) {
        if (choice == null) {
            return null;
        }

        StringChoiceConstraint.Builder builder = StringChoiceConstraint.newBuilder();

        // The string choices are copied in order with no per-choice name.
        builder.addAllChoices(Arrays.asList(choice.getChoices()));

        return builder.build();
    }

    /**
     * Converts a Gear NamedChoice into a Catena StringStringChoice.
     * 
     * @param choice The Gear NamedChoice.
     * @return The serialized StringStringChoice.
     */
    public static StringStringChoiceConstraint.StringStringChoice serializeStringNamedChoice(NamedChoice choice) {
        if (choice == null) {
            return null;
        }

        StringStringChoiceConstraint.StringStringChoice.Builder builder = StringStringChoiceConstraint.StringStringChoice.newBuilder();

        builder.setName(PolyglotTextSerializer.serializePolyglotText(choice.getName()));
        // The string value comes from getValueString, not getValue, because this proto field holds
        // a string.
        builder.setValue(choice.getValueString());

        return builder.build();
    }

    /**
     * Converts a ConstraintStringStringChoice constraint into a StringStringChoiceConstraint.
     * 
     * @param choice The ConstraintStringStringChoice constraint.
     * @return The serialized StringStringChoiceConstraint.
     */
    public static StringStringChoiceConstraint serializeConstraintStringStringChoice(ConstraintStringStringChoice choice) {
        if (choice == null) {
            return null;
        }

        // Array order is preserved in the proto list.
        List<StringStringChoiceConstraint.StringStringChoice> choices = Arrays.stream(choice.getChoices())
            .map(ChoiceConstraintsSerializer::serializeStringNamedChoice)
            .collect(Collectors.toList());

        StringStringChoiceConstraint.Builder builder = StringStringChoiceConstraint.newBuilder();

        builder.addAllChoices(choices);
        // The strict flag is carried over so that deserializing restores the same strictness.
        builder.setStrict(choice.isStrict());

        return builder.build();
    }

}
