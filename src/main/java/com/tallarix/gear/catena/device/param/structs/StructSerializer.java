package com.tallarix.gear.catena.device.param.structs;

import catena.core.parameter.StructField;
import catena.core.parameter.StructList;
import catena.core.parameter.StructValue;
import catena.core.parameter.Value;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.param.ParamSerializer;
import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Used to serialize param objects into struct param protos.
 */
public class StructSerializer {

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private StructSerializer() {
        // Throwing here keeps even reflective instantiation from producing an instance of this
        // static-only class.
        throw new IllegalStateException("Utility class");
    }
 
    ///////////////////////////////// STRUCT PARAMS //////////////////////////////////

    /**
     * Serialize a param object's struct value.
     * 
     * @param valueToSerialize param value to serialize, may be a struct or an array of structs.
     * @param sharedConstraints SharedConstraintCollector used to cache shared constraints.
     * @param scopes scope validator used to filter scopes.
     * @param isArrayParam whether the param is an array param.
     * @return serialized value.
     */
    public static Value serializeStructParamValue(
        Object valueToSerialize,
        SharedConstraintCollector sharedConstraints,
        ScopeValidator scopes,
        boolean isArrayParam
    ) {
        // A null result propagates through ValueSerializer.serializeValue, and the struct field is
        // then left without a value.
        if (valueToSerialize == null) {
            return null;
        }

        Value.Builder valueBuilder = Value.newBuilder();
        // A single struct is serialized as one struct value whatever isArrayParam says.
        if (valueToSerialize instanceof ISubParamParent) {
            // Single struct
            valueBuilder.setStructValue(serializeStructValue((ISubParamParent) valueToSerialize, sharedConstraints, scopes));
        } else if (valueToSerialize instanceof ISubParamParent[]) {
            ISubParamParent[] values = (ISubParamParent[]) valueToSerialize;
            // For an array param, an empty array still sets an empty struct list. For a non-array
            // param, an empty array returns a Value with nothing set.
            if (isArrayParam) {
                // Array of structs
                StructList.Builder structListBuilder = StructList.newBuilder();
                structListBuilder.addAllStructValues(Arrays.stream(values)
                    .map(subParamParent -> serializeStructValue(subParamParent, sharedConstraints, scopes))
                    .collect(Collectors.toList()));
                valueBuilder.setStructArrayValues(structListBuilder.build());
            } else if (values.length > 0) {
                // Use first element as there is only 1 value
                valueBuilder.setStructValue(serializeStructValue(values[0], sharedConstraints, scopes));
            }
        }
        return valueBuilder.build();
    }

    /**
     * Serialize a struct sub param parent object's struct value.
     * 
     * @param subParamParentToSerialize the sub parameter parent.
     * @param sharedConstraints SharedConstraintCollector used to cache shared constraints.
     * @param scopes scope validator used to filter scopes.
     * @return serialized struct value.
     */
    public static StructValue serializeStructValue(
        ISubParamParent subParamParentToSerialize,
        SharedConstraintCollector sharedConstraints,
        ScopeValidator scopes
    ) {
        if (subParamParentToSerialize == null) {
            return null;
        }
        StructValue.Builder structValueBuilder = StructValue.newBuilder();
        for(ISubParam subParam : subParamParentToSerialize.getSubParams()) {
            StructField.Builder structFieldBuilder = StructField.newBuilder();

            // Populate field
            Param<?> subParamObj = subParam.getParam();
            // When both structure and value are in base, the field is put with neither value nor
            // param, and StructDeserializer skips such fields.
            if (subParamObj.isStructureInBase()) {
                // Value presence depends if value is in base
                if (!subParamObj.isValueInBase()) {
                    // Must set value
                    // If not an array, use first element as there is only 1 value, otherwise use value as is
                    // Sub param is used with serializeValue
                    Object value = null;
                    // For a non-array param, only the first element is sent. For example, a value
                    // array {7} serializes as the single value 7. Array params send the whole
                    // array.
                    if (!subParamObj.isArrayParameter() && subParamObj.getValue() != null && subParamObj.getValue().length > 0) {
                        value = subParamObj.getValue(0);
                    } else {
                        value = subParamObj.getValue();
                    }
                    Value subParamValue = ValueSerializer.serializeValue(
                        value, 
                        subParamObj.getType(), 
                        sharedConstraints, 
                        scopes);
                    // A null serialization, from a null value or an unhandled type, leaves the
                    // field empty instead of failing.
                    if (subParamValue != null) {
                        structFieldBuilder.setValue(subParamValue);
                    }
                }
            } else {
                // Structure not in base, so set the whole param instead
                catena.core.parameter.Param serializedSubParam = ParamSerializer.serializeParam(
                    subParamObj, 
                    sharedConstraints, 
                    scopes);
                structFieldBuilder.setParam(serializedSubParam);
            }
            StructField structFieldValue = structFieldBuilder.build();

            // The key is the sub oid, which is what StructDeserializer passes to getSubParam and
            // putParam.
            structValueBuilder.putFields(subParam.getSubOid(), structFieldValue);
        }
        
        return structValueBuilder.build();
    }
}
