package com.tallarix.gear.catena.device.value;

import catena.core.device.PushUpdates;
import catena.core.parameter.Float32List;
import catena.core.parameter.Int32List;
import catena.core.parameter.StringList;
import catena.core.parameter.Value;

import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Arrays;

/**
 * Used to deserialize value protos into value objects.
 */
public class ValueDeserializer {

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private ValueDeserializer() {
        // Throwing here keeps even reflective instantiation from producing an instance of this
        // static-only class.
        throw new IllegalStateException("Utility class");
    }

    ///////////////////////////////// GENERIC VALUES /////////////////////////////////

    /**
     * Apply a value contained in a <code>PushValue</code> to a parameter. For array params, the value will be applied using the element index contained in the <code>PushValue</code>.  
     * @param param param to update.
     * @param pv <code>PushValue</code> object that contains the value to be updated.
     * @throws ParameterEncodingException if there is an error deserializing the value.
     */
    public static void applyValue(Param<?> param, PushUpdates.PushValue pv) throws ParameterEncodingException {
        // A negative element index, or any non-array param, applies the whole value instead of one
        // element.
        if(param.isArrayParameter() && pv.getElementIndex() >= 0) {	
            applyValue(param, pv.getElementIndex(), pv.getValue());
        } else {
            applyValue(param, pv.getValue());
        }
    }

    /**
     * Updates one element of an array value for a parameter. 
     * @param param param to update.
     * @param index element index of the value in the value array.
     * @param value new value of the param array element.
     * @throws ParameterEncodingException if there is an error deserializing the value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void applyValue(Param<?> param, int index, Value value) throws ParameterEncodingException {
        Object updateValue;
        if (!param.isArrayParameter()) {
            // Non-array params are forced to index 0, so the first deserialized element is the one
            // applied.
            index = 0;
        }
        switch (param.getType()) {
            // Int array types
            case 12, 14:
                Number[] intValues = ValueDeserializer.deserializeIntValue(value);
                // For example, with ints {3, 8, 5}, index 1 applies 8 and index 9 falls back to 3.
                // A negative index passes the whole array.
                updateValue = index < 0 ? intValues : getValue(intValues, index);
                ((Param) param).setValue(param.getParamOwner(), updateValue, index, Param.UpdateType.Report);
                break;
            // Float array type
            case 16:
                Number[] floatValues = ValueDeserializer.deserializeFloatValue(value);
                updateValue = index < 0 ? floatValues : getValue(floatValues, index);
                ((Param) param).setValue(param.getParamOwner(), updateValue, index, Param.UpdateType.Report);
                break;
            // String array type
            case 17:
                String[] stringValues = ValueDeserializer.deserializeStringValue(value);
                updateValue = index < 0 ? stringValues : getValue(stringValues, index);
                ((Param) param).setValue(param.getParamOwner(), updateValue, index, Param.UpdateType.Report);
                break;
            // Types other than these four are ignored here, including the scalar types. Scalar
            // params reach the whole-value overload through applyValue(param, pv).
            default:
                break;
        }
    }

    /**
     * Update the entire value of a parameter.
     * @param param param to update.
     * @param newValue new value for the parameter. For array parameters this will be the entire array.
     * @throws ParameterEncodingException if there is an error deserializing the value.
     */
    @SuppressWarnings("unchecked")
    public static void applyValue(Param<?> param, Value newValue) throws ParameterEncodingException {
        // The deserialized array is always passed whole, even for scalar types, and always as a
        // Report update.
        switch (param.getType()) {
            // Int types
            case 2, 4, 12, 14:
                ((Param<Number>) param).setValue(param.getParamOwner(), deserializeIntValue(newValue), Param.UpdateType.Report);
                break;
            // Float types
            case 6, 16:
                ((Param<Number>) param).setValue(param.getParamOwner(), deserializeFloatValue(newValue), Param.UpdateType.Report);
                break;
            // String types
            case 7, 17:
                ((Param<String>) param).setValue(param.getParamOwner(), deserializeStringValue(newValue), Param.UpdateType.Report);
                break;
            // Struct, binary and unknown types are ignored here.
            default:
                break;
        }
    }

    /**
     * Deserialize a bare value, such as a command reply or a SetValue request, into the Java
     * value of whichever kind is set: a Number, Number[], String or String[].
     * 
     * @param protoValue proto describing the value.
     * @return the deserialized value, or null if protoValue is null or holds another kind.
     */
    public static Object deserializeValue(Value protoValue) {
        if (protoValue == null) {
            return null;
        }
        if (protoValue.hasInt32Value()) {
            return deserializeIntValue(protoValue)[0];
        } else if (protoValue.hasInt32ArrayValues()) {
            return deserializeIntValue(protoValue);
        } else if (protoValue.hasFloat32Value()) {
            return deserializeFloatValue(protoValue)[0];
        } else if (protoValue.hasFloat32ArrayValues()) {
            return deserializeFloatValue(protoValue);
        } else if (protoValue.hasStringValue()) {
            return deserializeStringValue(protoValue)[0];
        } else if (protoValue.hasStringArrayValues()) {
            return deserializeStringValue(protoValue);
        }
        return null;
    }

    ///////////////////////////////// INT VALUES /////////////////////////////////

    /**
     * Deserialize an int value proto.
     * The int value proto will be deserialized and then returned.
     * 
     * @param protoValue proto describing the int value.
     * @return the deserialized int values or an empty array if protoValue is null.
     */
    public static Number[] deserializeIntValue(Value protoValue) {
        // Null gives an empty array rather than null, so callers can pass the result straight to
        // setValue.
        if (protoValue == null) {
            return new Number[]{};
        }
        
        Number[] intValues = null;
        // The array field takes precedence. Otherwise a one-element array is returned, holding the
        // proto getter's default when no single value was set.
        if (protoValue.hasInt32ArrayValues()) {
            Int32List protoIntValues = protoValue.getInt32ArrayValues();
            intValues = new Number[protoIntValues.getIntsCount()];
            Arrays.setAll(intValues, i -> protoIntValues.getInts(i));
            return intValues;
        }
        return new Number[] {protoValue.getInt32Value()};
    }

    ///////////////////////////////// FLOAT VALUES /////////////////////////////////

    /**
     * Deserialize a float value proto.
     * The float value proto will be deserialized and then returned.
     * 
     * @param protoValue proto describing the float value.
     * @return the deserialized float values or an empty array if protoValue is null.
     */
    public static Number[] deserializeFloatValue(Value protoValue) {
        // Null gives an empty array rather than null, so callers can pass the result straight to
        // setValue.
        if (protoValue == null) {
            return new Number[]{};
        }

        Number[] floatValues = null;
        // The array field takes precedence. Otherwise a one-element array is returned, holding the
        // proto getter's default when no single value was set.
        if (protoValue.hasFloat32ArrayValues()) {
            Float32List protoFloatValues = protoValue.getFloat32ArrayValues();
            floatValues = new Number[protoFloatValues.getFloatsCount()];
            Arrays.setAll(floatValues, i -> protoFloatValues.getFloats(i));
            return floatValues;
        }
        return new Number[] {protoValue.getFloat32Value()};
    }

    ///////////////////////////////// STRING VALUES /////////////////////////////////

    /**
     * Deserialize a string value proto.
     * The string value proto will be deserialized and then returned.
     * 
     * @param protoValue proto describing the string value.
     * @return the deserialized string values or an empty array if protoValue is null.
     */
    public static String[] deserializeStringValue(Value protoValue) {
        // Null gives an empty array rather than null, so callers can pass the result straight to
        // setValue.
        if (protoValue == null) {
            return new String[]{};
        }

        String[] stringValues = null;
        // The array field takes precedence over the single string.
        if (protoValue.hasStringArrayValues()) {
            StringList protoStringValues = protoValue.getStringArrayValues();
            stringValues = new String[protoStringValues.getStringsCount()];
            Arrays.setAll(stringValues, i -> protoStringValues.getStrings(i));
            return stringValues;
        }
        return new String[] {protoValue.getStringValue()};
    }

    ///////////////////////////////// BINARY VALUES /////////////////////////////////

    /**
     * Deserialize a binary value proto.
     * Binary deserialization is not implemented.
     * 
     * @param protoValue proto describing the binary value.
     * @return an empty array if protoValue is null, otherwise null.
     */
    public static Byte[] deserializeBinaryValue(Value protoValue) {
        if (protoValue == null) {
            return new Byte[]{};
        }
        return null;
    }

    
    /**
     * Returns a value from an array at the given index. 
     * If index is out of range, return first element.
     * @param array list of values.
     * @param index index of value.
     * @return the value at the given index, the first value, or null if the array is empty.
     */
    private static Object getValue(Object[] array, int index) {
        // Callers reach this only with index >= 0, because negative indexes are handled before the
        // call. An index past the end falls back to element 0.
        if (index < array.length) {
            return array[index];
        } else if (array.length > 0) {
            return array[0];
        } else {
            return null;
        }
    }
}
