package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Int32ChoiceConstraint;
import catena.core.constraint.StringChoiceConstraint;
import catena.core.constraint.StringStringChoiceConstraint;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.catena.device.language.PolyglotTextDeserializer;
import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.PolyglotText;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintStringChoice;
import com.tallarix.gear.param.ConstraintStringStringChoice;

/**
 * Utility for converting between Catena constraints of the ChoiceConstraint
 * family and Gear equivalents.
 */
public class ChoiceConstraintsDeserializer {

    /**
     * Throwing here means even reflective instantiation fails. The class offers static methods
     * only.
     */
    private ChoiceConstraintsDeserializer() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Converts a Catena IntChoice into a Gear NamedChoice.
     * 
     * @param choice The Catena IntChoice.
     * @return The deserialized NamedChoice.
     */
    public static NamedChoice deserializeIntNamedChoice(Int32ChoiceConstraint.IntChoice choice, IDeviceLocaleInfo localeInfo) {
        if (choice == null) {
            return null;
        }

        // The polyglot name is reduced to a single display string in the preferred language, so
        // other languages are dropped.
        PolyglotText name = PolyglotTextDeserializer.deserializePolyglotText(choice.getName(), localeInfo);

        // localeInfo is dereferenced directly, so callers must pass a non-null value.
        String language = localeInfo.getPreferredLanguage();

        return new NamedChoice(
            choice.getValue(),
            name.getDisplayString(language));
    }

    /**
     * Converts an Int32Choice constraint into a ConstraintIntChoice.
     * 
     * @param choice The Int32Choice catena proto constraint.
     * @return The deserialized ConstraintIntChoice constraint.
     */
    public static ConstraintIntChoice deserializeConstraintIntChoice(Int32ChoiceConstraint choice, IDeviceLocaleInfo localeInfo) {
        if (choice == null) {
            return null;
        }

        // Choices keep the order of the proto list, so the index of a choice survives conversion.
        NamedChoice[] choices = choice.getChoicesList().stream()
            .map(choiceEntry -> deserializeIntNamedChoice(choiceEntry, localeInfo))
            .toArray(NamedChoice[]::new);

        return new ConstraintIntChoice(choices);
    }

    /**
     * Converts a StringChoice constraint into a ConstraintStringChoice.
     * 
     * @param choice The StringChoice catena proto constraint.
     * @return The deserialized ConstraintStringChoice constraint.
     */
    public static ConstraintStringChoice deserializeConstraintStringChoice(StringChoiceConstraint choice) {
        if (choice == null) {
            return null;
        }

        // Plain string choices carry no per-language names, so no locale is needed. The strings
        // are copied in order.
        String[] choices = choice.getChoicesList().toArray(new String[0]);
        
        return new ConstraintStringChoice(choices);
    }

    /**
     * Converts a Catena StringStringChoice into a Gear NamedChoice.
     * 
     * @param choice The Catena StringStringChoice.
     * @return The deserialized NamedChoice.
     */
    public static NamedChoice deserializeStringNamedChoice(StringStringChoiceConstraint.StringStringChoice choice, IDeviceLocaleInfo localeInfo) {
        if (choice == null) {
            return null;
        }

        // As with int choices, only the display string for the preferred language reaches the Gear
        // NamedChoice.
        PolyglotText name = PolyglotTextDeserializer.deserializePolyglotText(choice.getName(), localeInfo);

        String language = localeInfo.getPreferredLanguage();

        return new NamedChoice(
            choice.getValue(),
            name.getDisplayString(language));
    }

    /**
     * Converts a StringStringChoice constraint into a ConstraintStringStringChoice.
     * 
     * @param choice The StringStringChoice catena constraint.
     * @return The deserialized ConstraintStringStringCHoice constraint.
     */
    public static ConstraintStringStringChoice deserializeConstraintStringStringChoice(StringStringChoiceConstraint choice, IDeviceLocaleInfo localeInfo) {
        if (choice == null) {
            return null;
        }

        // Entry order is kept, so the choices appear to the user in the order the device sent
        // them.
        NamedChoice[] choices = choice.getChoicesList().stream()
            .map(choiceEntry -> deserializeStringNamedChoice(choiceEntry, localeInfo))
            .toArray(NamedChoice[]::new);

        // The strict flag is copied through, so a strict constraint stays strict after
        // deserializing.
        return new ConstraintStringStringChoice(
            choices,
            choice.getStrict());
    }

}
