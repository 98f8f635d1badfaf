package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.AlarmTableConstraint;

import com.tallarix.gear.catena.device.language.PolyglotTextDeserializer;
import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.PolyglotText;
import com.tallarix.gear.param.Alarm;
import com.tallarix.gear.param.AlarmTable;

/**
 * Utility for converting between catena.core.constraint.Alarm,
 * catena.core.constraint.AlarmTableConstraint, and the Gear values of the same
 * type.
 */
public class AlarmTableDeserializer {

    private AlarmTableDeserializer() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Converts a serialized Alarm into a Gear Alarm.
     * 
     * @param alarm The serialized alarm
     * @return The deserialized alarm.
     */
    public static Alarm deserializeAlarm(catena.core.constraint.Alarm alarm, IDeviceLocaleInfo localeInfo) {
        if(alarm == null) {
            return null;
        }

        // Severities 1 to 4 pass through unchanged. Any other value, including 0, becomes 0, so
        // the result is always in 0 to 4.
        int severity = convertCatenaSeverityToAlarmSeverity(alarm.getSeverityValue());
        PolyglotText description = PolyglotTextDeserializer.deserializePolyglotText(alarm.getDescription(), localeInfo);

        // The polyglot description is reduced to one string in the preferred language, so other
        // languages are not kept in the Gear alarm. localeInfo must not be null here.
        String language = localeInfo.getPreferredLanguage();

        return new Alarm(
            alarm.getBitValue(),
            severity,
            description.getDisplayString(language));
    }

    /**
     * Converts a AlarmTableConstraint into an AlarmTable.
     * 
     * @param alarmTable The alarm table constraint to convert.
     * @return The deserialized alarm table.
     */
    public static AlarmTable deserializeAlarmTable(AlarmTableConstraint alarmTable, IDeviceLocaleInfo localeInfo) {
        // A null table gives an AlarmTable built with null entries rather than a null result,
        // unlike the other deserializers in this package.
        if (alarmTable == null) {
            return new AlarmTable(null);
        }

        // The alarms keep the order of the serialized list, so the array index matches the proto
        // index.
        Alarm[] alarms = alarmTable.getAlarmsList().stream()
            .map(alarm -> deserializeAlarm(alarm, localeInfo))
            .toArray(Alarm[]::new);

        return new AlarmTable(alarms);
    }

    /**
     * Converts an int value representing some Catena alarm severity into a Gear
     * alarm severity. Values 1 to 4 are kept as they are.
     * <p>
     * 
     * Unrecognized values are treated as 0.
     * 
     * @param alarmSeverity The int representation of the catena alarm severity.
     * @return The Gear alarm severity.
     */
    private static int convertCatenaSeverityToAlarmSeverity(int alarmSeverity) {
        // Unknown values fall to the default branch and become 0. They are not rejected.
        switch (alarmSeverity) {
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        default:
            return 0;
        }
    }

}
