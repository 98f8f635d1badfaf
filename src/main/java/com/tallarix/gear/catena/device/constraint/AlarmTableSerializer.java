package com.tallarix.gear.catena.device.constraint;

import catena.core.constraint.Alarm;
import catena.core.constraint.AlarmTableConstraint;
import catena.core.language.PolyglotText;

import com.tallarix.gear.catena.device.language.PolyglotTextSerializer;
import com.tallarix.gear.param.AlarmTable;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility for converting between catena.core.constraint.Alarm,
 * catena.core.constraint.AlarmTableConstraint, and the Gear values of the same
 * type.
 */
public class AlarmTableSerializer {

  private AlarmTableSerializer() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Converts a Gear Alarm into a serialized Alarm value.
   * 
   * @param alarm The Gear alarm
   * @return The serialized Alarm
   */
  public static Alarm serializeAlarm(com.tallarix.gear.param.Alarm alarm) {
    if(alarm == null) {
      return null;
    }
    
    // Gear severities 0 to 4 map in order to INFO, WARNING, SEVERE, UNKNOWN and REFUSED. Any other
    // int becomes UNKNOWN.
    Alarm.Severity severity = convertAlarmSeverityToCatenaSeverity(alarm.getSeverity());
    PolyglotText description = PolyglotTextSerializer.serializePolyglotText(alarm.getMessage());

    Alarm.Builder serializedAlarm = Alarm.newBuilder();
    // The Gear bit number is carried over unchanged as the Catena bit value, and the message
    // becomes polyglot text.
    serializedAlarm.setBitValue(alarm.getBitno())
                   .setSeverity(severity)
                   .setDescription(description);

    return serializedAlarm.build();
  }

  /**
   * Converts an AlarmTable into an AlarmTableConstraint.
   * 
   * @param alarmTable The alarm table to convert.
   * @return The serialized alarm table constraint.
   */
  public static AlarmTableConstraint serializeAlarmTable(AlarmTable alarmTable) {
    AlarmTableConstraint.Builder builder = AlarmTableConstraint.newBuilder();

    // A null table gives a null constraint. The deserializer instead turns a null table into an
    // empty AlarmTable, so a null does not survive a round trip as null.
    if (alarmTable == null) {
      return null;
    }

    // Each entry goes through serializeAlarm in array order. The proto list keeps the same indexes
    // as the Gear entries.
    List<Alarm> alarms = Arrays.stream(alarmTable.getEntries())
      .map(alarm -> serializeAlarm(alarm))
      .collect(Collectors.toList());

    builder.addAllAlarms(alarms);

    return builder.build();
  }

  /**
   * Tries to convert an INT value representing some Gear Alarm Severity into
   * {@link Alarm.Severity INFO},
   * {@link Alarm.Severity WARNING},
   * {@link Alarm.Severity SEVERE},
   * {@link Alarm.Severity UNKNOWN}, or
   * {@link Alarm.Severity REFUSED}.
   * <p>
   * 
   * Unrecognized values are treated as {@link Alarm.Severity#UNKNOWN}.
   * 
   * @param alarmSeverity The int representation of the Gear alarm severity.
   * @return The catena alarm severity.
   */
  private static Alarm.Severity convertAlarmSeverityToCatenaSeverity(int alarmSeverity) {
    // This maps by position: Gear value n becomes the nth severity listed in the Javadoc above.
    // For example, 2 becomes SEVERE.
    switch (alarmSeverity) {
      case 0:
        return catena.core.constraint.Alarm.Severity.INFO;
      case 1:
        return catena.core.constraint.Alarm.Severity.WARNING;
      case 2:
        return catena.core.constraint.Alarm.Severity.SEVERE;
      case 3:
        return catena.core.constraint.Alarm.Severity.UNKNOWN;
      case 4:
        return catena.core.constraint.Alarm.Severity.REFUSED;
      default:
        return catena.core.constraint.Alarm.Severity.UNKNOWN;
    }
  }

}
