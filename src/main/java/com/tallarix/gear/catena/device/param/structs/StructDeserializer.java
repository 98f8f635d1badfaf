package com.tallarix.gear.catena.device.param.structs;

import catena.core.parameter.Param;
import catena.core.parameter.StructField;
import catena.core.parameter.StructList;
import catena.core.parameter.StructValue;
import catena.core.parameter.Value;

import com.tallarix.gear.catena.device.param.ParamDeserializer;
import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.param.structs.SubParamParent;

import java.util.Arrays;
import java.util.Map;

/**
 * Used to deserialize struct param protos into struct param objects.
 */
public class StructDeserializer {

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private StructDeserializer() {
        // Throwing here keeps even reflective instantiation from producing an instance of this
        // static-only class.
        throw new IllegalStateException("Utility class");
    }

    ///////////////////////////////// STRUCT PARAMS /////////////////////////////////

    /**
     * Deserialize a struct param. 
     * If the struct param proto has a list of param protos, they are first deserialized into the struct param as sub params.
     * Then the struct param value proto will be deserialized and updated in the struct param.
     * 
     * @param protoParam proto describing the struct param.
     * @param paramStruct struct param to update.
     * @param updateType type of update being performed.
     * @throws ParameterEncodingException if there is an error deserializing the param.
     */
    public static void deserializeStructParam(
        Param protoParam, 
        ParamStruct paramStruct, 
        UpdateType updateType
    ) throws ParameterEncodingException {
        // A null proto or null target makes the whole call a silent no-op, with no exception and
        // no update.
        if (protoParam != null && paramStruct != null) {
            // If the struct param proto has a list of params, it can be used to make a new struct value proto from them
            if (protoParam.getParamsCount() > 0) {
                // Map IDs to param protos
                Map<String, Param> structParamDefinitions = protoParam.getParamsMap();

                // Construct a struct value proto that uses the same structure as the param value proto would
                Value.Builder firstValue = Value.newBuilder();
                // The param definitions are wrapped as struct fields that carry a param rather
                // than a value, so deserializeStructValue takes its hasParam branch and registers
                // them as sub params.
                StructValue.Builder firstStruct = StructValue.newBuilder();
                // Start with the param protos as the "struct"
                for (Map.Entry<String, Param> entry : structParamDefinitions.entrySet()) {
                    // Create a new struct field for each param proto
                    firstStruct.putFields(entry.getKey(), StructField.newBuilder().setParam(entry.getValue()).build());
                }
                // Only a single struct value is built, so the definitions are applied to element 0
                // only.
                firstValue.setStructValue(firstStruct);

                // Use the new value proto to make structs with the param
                StructDeserializer.deserializeStructParamValue(
                    // The built value proto is used the same way as one directly from the param value proto
                    firstValue.build(),
                    paramStruct,
                    updateType
                );
            }

            // Structure already deserialized, so only need to deserialize values
            StructDeserializer.deserializeStructParamValue(
                    protoParam.getValue(),
                    paramStruct,
                    updateType);
        }
    }

    /**
     * Deserialize a struct param value proto.
     * The struct param value proto will be deserialized and updated in the struct param.
     * 
     * @param protoValue proto describing value of struct param.
     * @param paramStruct struct param to update.
     * @param updateType type of update being performed.
     * @throws ParameterEncodingException if there is an error deserializing the value.
     */
    public static void deserializeStructParamValue(
        Value protoValue, 
        ParamStruct paramStruct, 
        UpdateType updateType
    ) throws ParameterEncodingException {
        // A null value or null target leaves the struct untouched.
        if (protoValue != null && paramStruct != null) {
            // Deserialize the value(s)
            StructValue[] structValues = null;
            // The array form is checked before the single-struct form.
            if (protoValue.hasStructArrayValues()) {
                // Get array of structs
                StructList protoStructValues = protoValue.getStructArrayValues();
                // An empty struct list gives a zero-length array, so the loop below does nothing;
                // this is not treated like a missing value.
                structValues = new StructValue[protoStructValues.getStructValuesCount()];
                Arrays.setAll (
                    structValues,
                    i -> protoStructValues.getStructValues(i)
                );
            } else if (protoValue.hasStructValue()) {
                // Create an array of size 1 from single struct
                structValues = new StructValue[]{ protoValue.getStructValue() };
            }
            
            // If no value or array, value isn't a struct
            if (structValues == null) {
                // A value holding neither struct form is ignored rather than rejected.
                return;
            }

            // Update each struct
            for(int i = 0; i < structValues.length; i++) {
                // Calling getValue may initialize a new struct, so it must be done to ensure the struct exists before attempting to update it
                SubParamParent subParamParent = (SubParamParent) paramStruct.getValue(i, true);
                // The element number is set before the fields are deserialized, so anything that
                // reads it from the parent during field deserialization sees position i.
                subParamParent.setElementNumber(i);
                // This returns false only for a null or field-less struct. In that case the
                // setValue below is skipped and no update is emitted for that element.
                boolean updatedField = deserializeStructValue(
                        structValues[i], 
                        subParamParent, 
                        updateType);

                // Set the updated struct back on the param; the notify flag is off when initialising
                if (updatedField) {
                    // The notify flag is false only for UpdateType.Init. Every other update type
                    // notifies.
                    paramStruct.setValue(
                        paramStruct.getParamOwner(), 
                        subParamParent, 
                        i, // Use the array index rather than element number
                        updateType != UpdateType.Init,
                        updateType
                    );
                }
            }
        }
    }

    /**
     * Deserialize a struct value proto.
     * Used for both struct params and sub params.
     * The struct value proto will be deserialized and updated in the sub parameter parent.
     * 
     * @param structValue proto describing value of the struct param or sub param.
     * @param subParamParent struct sub parameter parent.
     * @param updateType type of update being performed.
     * @return true if the struct value had any fields to deserialize.
     * @throws ParameterEncodingException if there is an error deserializing a field.
     */
    protected static boolean deserializeStructValue(
        StructValue structValue, 
        SubParamParent subParamParent, 
        UpdateType updateType
    ) throws ParameterEncodingException {
        if (structValue != null && subParamParent != null) {
            // A struct with no fields returns false, the same as a null argument.
            if (structValue.getFieldsCount() != 0) {
                // Map the struct field IDs to their values
                Map<String, StructField> structValueMap = structValue.getFieldsMap();
                // Update each struct field
                for (Map.Entry<String, StructField> structFieldEntry : structValueMap.entrySet()) {
                    String subOid = structFieldEntry.getKey();
                    StructField structField = structFieldEntry.getValue();
                    // A field that carries a value is always treated as a value, even if it also
                    // has a param. A field with neither is skipped.
                    if (structField.hasValue()) {
                        deserializeStructFieldValue(
                                structField, 
                                subParamParent, 
                                updateType, 
                                subOid);
                    } else if (structField.hasParam()) {
                        deserializeStructFieldParam(
                                structField, 
                                subParamParent, 
                                subOid);
                    }
                }
                // This is true whenever the struct has fields, even if every field was skipped.
                return true;
            }
        }
        return false;
    }

    /**
     * Deserialize a struct field proto that contains a value.
     * The struct field value proto will be deserialized and updated in the sub param on the sub parameter parent.
     * 
     * @param structField struct field proto to deserialize.
     * @param subParamParent sub parameter parent of the struct sub param.
     * @param updateType type of update being performed.
     * @param subOid sub oid of the struct sub param to update.
     * @throws ParameterEncodingException if there is an error deserializing the value.
     */
    protected static void deserializeStructFieldValue(
        StructField structField, 
        SubParamParent subParamParent, 
        UpdateType updateType, 
        String subOid
    ) throws ParameterEncodingException {
        // If no sub param comes back for subOid, or it has no param object, the field is dropped
        // without error.
        ISubParam subParam = subParamParent.getSubParam(subOid, true);
        if (subParam != null) {
            com.tallarix.gear.param.Param<?> subParamObj = subParam.getParam();
            if (subParamObj != null) {
                updateParamValue(
                        subParamObj, 
                        structField.getValue(), 
                        updateType);
            }
        }
    }

    /**
     * Deserialize a struct field proto that contains a param.
     * The struct field param will be deserialized and put as a sub param on the sub parameter parent.
     * 
     * @param structField struct field proto to deserialize.
     * @param subParamParent sub parameter parent of the struct sub param.
     * @param subOid sub oid of the struct sub param to update.
     * @throws ParameterEncodingException if there is an error deserializing the param.
     */
    protected static void deserializeStructFieldParam(
            StructField structField, 
            SubParamParent subParamParent, 
            String subOid
    ) throws ParameterEncodingException {
        Param subParamParam = structField.getParam();
        // The owner is taken from the parent's owning param, and the oid is the parent's full oid
        // for subOid.
        com.tallarix.gear.param.Param<?> subParam = ParamDeserializer.deserializeParam(
                subParamParent.getOwnerParam().getParamOwner(), 
                subParamParam,
                subParamParent.createFullOid(subOid));
        // The new param is stored under the bare subOid, which is the same key the value path
        // looks up with getSubParam.
        subParamParent.putParam(
            subOid, 
            subParam);
    }

    /**
     * Updates the value of a struct sub param using a struct field value proto.
     * 
     * @param param struct sub param to update.
     * @param protoValue struct field value proto update the param with.
     * @param updateType type of update being performed.
     * @throws ParameterEncodingException if there is an error deserializing the value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void updateParamValue(com.tallarix.gear.param.Param<?> param, Value protoValue, UpdateType updateType)
            throws ParameterEncodingException {
        // A null param or null value leaves the sub param unchanged.
        if (param != null && protoValue != null) {
            Object deserializedParamValue = null;
            // Depending on param type, deserialize the proto and update the param
            switch(param.getType()) {
            // Int types
            case 2:
            case 4:
            case 12:
            case 14:
            deserializedParamValue = ValueDeserializer.deserializeIntValue(protoValue);
            break;
            // Float types
            case 6:
            case 16:
            deserializedParamValue = ValueDeserializer.deserializeFloatValue(protoValue);
            break;
            // String types
            case 7:
            case 17:
            deserializedParamValue = ValueDeserializer.deserializeStringValue(protoValue);
            break;
            // Struct types
            case 10:
            case 26:
            // This cast assumes that every param reporting type 10 or 26 is a ParamStruct; any
            // other class throws ClassCastException.
            deserializeStructParamValue(
                    protoValue, 
                    (ParamStruct) param, 
                    updateType);
            // This case doesn't need to do the set, it's handled separately
            break;
            // Any other type leaves the sub param unchanged, because deserializedParamValue stays
            // null.
            default:
            break;
            }
            // The whole deserialized array is passed even for scalar types. For example, an int
            // field holding 5 is set as Number[]{5}.
            if (deserializedParamValue != null) {
                ((com.tallarix.gear.param.Param) param).setValue(
                    param.getParamOwner(),
                    deserializedParamValue,
                    updateType
                );
            }
        }
    }
}
