package com.tallarix.gear.catena.command;

import catena.core.parameter.Empty;
import catena.core.parameter.StructField;
import catena.core.parameter.StructValue;
import catena.core.parameter.Value;

import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.param.cmd.Command;

import java.util.Map;

/**
 * Serializer for command arguments into a protobuf Value object to be sent to
 * the Catena device as part of a command. For responses see {@link CommandResponseHandler}
 */
public class CommandSerializer {

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private CommandSerializer() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Serialize the arguments of a command into a protobuf Value object.
     * Multiple arguments are serialized as a StructValue, a single argument
     * is serialized as its own type and no arguments give an empty value.
     * @param command The command to serialize the arguments of
     * @return The serialized command argument as a protobuf Value object
     */
    public static Value serializeCommandArgs(Command command) {
        Map<String, Object> argValues = command.getArguments();

        // A null map and an empty map both produce an Empty value.
        if (argValues == null || argValues.size() == 0) {
            // No arguments, return an empty value
            return Value.newBuilder()
                .setEmptyValue(Empty.getDefaultInstance())
                .build();
        } else if (argValues.size() == 1) {
            // Only one argument, just return that value
            Object value = argValues.values().iterator().next();
            // The argument's key is dropped: {"gain": 5} is sent as the bare value 5, not as a
            // struct.
            return ValueSerializer.serializeValue(value);
        } else {
            // Multiple arguments, we need to build a StructValue to contain
            // all argument values
            StructValue.Builder valueBuilder = StructValue.newBuilder();
            // Each argument name becomes a struct field key, e.g. {"a": 1, "b": 2} gives fields a
            // and b.
            for (Map.Entry<String, Object> entry : argValues.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Serialize the value
                Value argValue = ValueSerializer.serializeValue(value);

                // Add to the builder
                valueBuilder.putFields(key, StructField.newBuilder().setValue(argValue).build());
            }
            // The struct is wrapped in a Value so that every case returns the same type.
            return Value.newBuilder()
                .setStructValue(valueBuilder)
                .build();
        }
    }

}
