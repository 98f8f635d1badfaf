package com.tallarix.gear.catena.device.param;

import catena.core.parameter.BasicParamInfo;
import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.param.structs.ParamStruct;

/**
 * class that serializes a ParamStruct into a protobuf Param
 */
public class ParamStructSerializer implements IParamSerializer {
    /**
     * helper method to set info from ParamStruct object into the given param and basicParamInfo.
     * @param paramBuilder
     * @param basicParamInfoBuilder
     * @param param
     * @param sharedConstraints
     * @param scopes
     */
    @Override
    public void serializeParam(Param.Builder paramBuilder, BasicParamInfo.Builder basicParamInfoBuilder, com.tallarix.gear.param.Param<?> param, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        // Params that are not struct params leave both builders untouched.
        if (param instanceof ParamStruct) {
            ParamStruct paramStruct = (ParamStruct) param;
            // The array flag alone decides between the struct array and struct wire types.
            basicParamInfoBuilder.setType(paramStruct.isArrayParameter() ? ParamType.STRUCT_ARRAY : ParamType.STRUCT); 
            // Arrays pass the whole value. Scalars pass only element 0.
            Object paramValue = paramStruct.isArrayParameter() ? paramStruct.getValue() : paramStruct.getValue(0);
            paramBuilder.setValue(ValueSerializer.serializeValue(paramValue, paramStruct.getType(), sharedConstraints, scopes)); 
       }
    }
}
