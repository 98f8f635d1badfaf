package com.tallarix.gear.catena.device.value;

import catena.core.parameter.Float32List;
import catena.core.parameter.Int32List;
import catena.core.parameter.StringList;
import catena.core.parameter.Value;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.param.structs.StructSerializer;
import com.tallarix.gear.param.structs.ISubParamParent;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Used to serialize value objects into value protos.
 */
public class ValueSerializer {

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private ValueSerializer() {
        // Throwing here keeps even reflective instantiation from producing an instance of this
        // static-only class.
        throw new IllegalStateException("Utility class");
    }

    ///////////////////////////////// GENERIC VALUES /////////////////////////////////

    /**
     * Serialize a param object's value.
     * 
     * @param valuesToSerialize the param values to serialize.
     * @param valueType the type of parameter representation.
     * @param sharedConstraints SharedConstraintCollector used to cache shared constraints.
     * @param scopes scope validator used to filter scopes.
     * @return the serialized value object, or null for an unsupported type.
     */
    public static Value serializeValue(
        Object valuesToSerialize, 
        int valueType,
        SharedConstraintCollector sharedConstraints,
        ScopeValidator scopes
    ) {
        // Each scalar and array pair shares one serializer and differs only in the isArrayParam
        // flag. An unlisted type yields null, which StructSerializer treats as "no value".
        return switch(valueType) {
            // Int param
            case 2, 4   -> serializeIntValue(valuesToSerialize, false);
            case 12, 14 -> serializeIntValue(valuesToSerialize, true);
            // Float param
            case 6  -> serializeFloatValue(valuesToSerialize, false);
            case 16 -> serializeFloatValue(valuesToSerialize, true);
            // String param
            case 7  -> serializeStringValue(valuesToSerialize, false);
            case 17 -> serializeStringValue(valuesToSerialize, true);
            // Struct param
            case 10 -> StructSerializer.serializeStructParamValue(valuesToSerialize, sharedConstraints, scopes, false);
            case 26 -> StructSerializer.serializeStructParamValue(valuesToSerialize, sharedConstraints, scopes, true);
            // Binary param
            case 18 -> serializeBinaryValue(valuesToSerialize);
            default -> null;
        };
    }

    /**
     * Serialize a bare value, such as a command argument, in the encoding of its Java type: a
     * Number or Number[] as int, or as float when it holds a Float or Double, a String or String[]
     * as string, and a struct element or an array of them as struct.
     * 
     * @param valueToSerialize the value to serialize.
     * @return the serialized value object, or null for null or an unsupported type.
     */
    public static Value serializeValue(Object valueToSerialize) {
        int valueType = -1;
        if (valueToSerialize instanceof Float || valueToSerialize instanceof Double) {
            valueType = 6;
        } else if (valueToSerialize instanceof Number) {
            valueType = 4;
        } else if (valueToSerialize instanceof Number[]) {
            valueType = Arrays.stream((Number[]) valueToSerialize)
                .anyMatch(value -> value instanceof Float || value instanceof Double) ? 16 : 14;
        } else if (valueToSerialize instanceof String) {
            valueType = 7;
        } else if (valueToSerialize instanceof String[]) {
            valueType = 17;
        } else if (valueToSerialize instanceof ISubParamParent) {
            valueType = 10;
        } else if (valueToSerialize instanceof ISubParamParent[]) {
            valueType = 26;
        }
        // A bare value carries no shared constraints and is checked against no scopes.
        return serializeValue(valueToSerialize, valueType, null, null);
    }

    ///////////////////////////////// INT VALUES /////////////////////////////////

    /**
     * Serialize an int param object's value.
     * 
     * @param valueToSerialize the int value to serialize.
     * @param isArrayParam whether the param is an array param.
     * @return the serialized value object.
     */
    protected static Value serializeIntValue(Object valueToSerialize, boolean isArrayParam) {
        // Null input gives null rather than an empty Value.
        if (valueToSerialize == null) {
            return null;
        }

        Value.Builder valueBuilder = Value.newBuilder();
        // A single Number becomes int32Value even for array types. intValue truncates and narrows,
        // so 3.9 becomes 3 and the long 4294967297 becomes 1.
        if (valueToSerialize instanceof Number) {
            // Handle single int value
            valueBuilder.setInt32Value(((Number) valueToSerialize).intValue());
        } else if (valueToSerialize instanceof Number[]) {
            Number[] values = (Number[]) valueToSerialize;
            // For an array param, an empty array still sets an empty int list. For a non-array
            // param, an empty array yields a Value with nothing set, which ValueDeserializer reads
            // back as a single element.
            if (isArrayParam) {
                // Handle array of ints
                Int32List.Builder intListBuilder = Int32List.newBuilder();
                intListBuilder.addAllInts(Arrays.stream(values)
                    .map(value -> value.intValue())
                    .collect(Collectors.toList()));
                valueBuilder.setInt32ArrayValues(intListBuilder.build());
            } else if (values.length > 0) {
                // Use first element as there is only 1 value
                valueBuilder.setInt32Value(values[0].intValue());
            }
        }
        return valueBuilder.build();
    }

    ///////////////////////////////// FLOAT VALUES /////////////////////////////////

    /**
     * Serializes a float param object's value.
     * 
     * @param valueToSerialize the float value to serialize.
     * @param isArrayParam whether the param is an array param.
     * @return the serialized value object.
     */
    protected static Value serializeFloatValue(Object valueToSerialize, boolean isArrayParam) {
        // Null input gives null rather than an empty Value.
        if (valueToSerialize == null) {
            return null;
        }

        Value.Builder valueBuilder = Value.newBuilder();
        // floatValue narrows doubles, so a double beyond float range becomes Infinity and others
        // round to the nearest float.
        if (valueToSerialize instanceof Number) {
            valueBuilder.setFloat32Value(((Number) valueToSerialize).floatValue());
        } else if (valueToSerialize instanceof Number[]) {
            Number[] values = (Number[]) valueToSerialize;
            // For an array param, an empty array still sets an empty float list. For a non-array
            // param, an empty array yields a Value with nothing set.
            if (isArrayParam) {
                // Handle array of floats
                Float32List.Builder floatListBuilder = Float32List.newBuilder();
                floatListBuilder.addAllFloats(Arrays.stream(values)
                        .map(value -> value.floatValue())
                        .collect(Collectors.toList()));
                valueBuilder.setFloat32ArrayValues(floatListBuilder.build());
            } else if (values.length > 0) {
                // Use first element as there is only 1 value
                valueBuilder.setFloat32Value(values[0].floatValue());
            }
        }
        return valueBuilder.build();
    }

    ///////////////////////////////// STRING VALUES /////////////////////////////////

    /**
     * Serializes a string param object's value.
     * 
     * @param valueToSerialize the string value to serialize.
     * @param isArrayParam whether the param is an array param.
     * @return the serialized value object.
     */
    protected static Value serializeStringValue(Object valueToSerialize, boolean isArrayParam) {
        // Null input gives null rather than an empty Value.
        if (valueToSerialize == null) {
            return null;
        }

        Value.Builder valueBuilder = Value.newBuilder();
        if (valueToSerialize instanceof String) {
            // Handle single string value
            valueBuilder.setStringValue((String) valueToSerialize);
        } else if (valueToSerialize instanceof String[]) {
            String[] values = (String[]) valueToSerialize;
            // For an array param, an empty array still sets an empty string list. For a non-array
            // param, an empty array yields a Value with nothing set.
            if (isArrayParam) {
                // Handle array of strings
                StringList.Builder stringListBuilder = StringList.newBuilder();
                stringListBuilder.addAllStrings(Arrays.asList(values));
                valueBuilder.setStringArrayValues(stringListBuilder.build());
            } else if (values.length > 0) {
                // Use first element as there is only 1 value
                valueBuilder.setStringValue(values[0]);
            }
        }

        return valueBuilder.build();
    }

    /////////////////////////////// BINARY VALUES ///////////////////////////////

    /**
     * Serializes a binary param object's value.
     * Binary serialization is not implemented, so an empty value is returned.
     * 
     * @param valuesToSerialize the binary value to serialize.
     * @return an empty value object, or null if valuesToSerialize is null.
     */
    protected static Value serializeBinaryValue(Object valuesToSerialize) {
        // Null input gives null, so callers can tell a missing value from a present one.
        if (valuesToSerialize == null) {
            return null;
        }
        Value.Builder valueBuilder = Value.newBuilder();

        return valueBuilder.build();
    }

}
