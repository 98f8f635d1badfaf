package com.tallarix.gear.catena.device.param;

import catena.core.parameter.BasicParamInfo;
import catena.core.parameter.ParamType;
import catena.core.parameter.Value;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.param.ParamInt;

public class ParamIntSerializer implements IParamSerializer {

    /**
     * Serializes an OGP Parameter into a Catena Parameter.
     * 
     * @param paramBuilder The Parameter builder to build into.
     * @param basicParamInfoBuilder The basic Parameter information builder to build into.
     * @param ogpParam The Parameter to serialize.
     * @param sharedConstraints The given list of shared Constraints.
     * @param scopes The scope validator.
     */
    @Override
    public void serializeParam(catena.core.parameter.Param.Builder paramBuilder, BasicParamInfo.Builder basicParamInfoBuilder,
            com.tallarix.gear.param.Param<?> ogpParam, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {

        // Make sure the parameter is an Int parameter.
        if (ogpParam instanceof ParamInt) {
            ParamInt paramInt = (ParamInt) ogpParam;

            // Array parameters use the array type.
            basicParamInfoBuilder.setType(paramInt.isArrayParameter() ? ParamType.INT32_ARRAY : ParamType.INT32);
            // Written even for plain ints, so the deserializer's getPrecision round-trips the same
            // value.
            paramBuilder.setPrecision(paramInt.getPrecisionFieldValue());

            // Scalars send only element 0. Arrays send the whole value.
            Object paramValue = paramInt.isArrayParameter() ? paramInt.getValue() : paramInt.getValue(0);
            Value value = ValueSerializer.serializeValue(paramValue, paramInt.getType(), sharedConstraints, scopes);
            // A null Value leaves the value field unset, since protobuf message setters reject
            // null.
            if (value != null) {
                paramBuilder.setValue(value);
            }
        }
    }
    
}
