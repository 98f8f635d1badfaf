/*
 * Fills the value-related fields of a protobuf Param for a ParamString: the array or single type,
 * the precision, the max length and the serialized value. ParamSerializer.populateParam calls it
 * before createBasicParamInfo, whose setBasicParamBuilderInfo may overwrite the type set here
 * using CatenaUtils.convertToCatenaParamType.
 */
package com.tallarix.gear.catena.device.param;

import catena.core.parameter.BasicParamInfo;
import catena.core.parameter.Param;
import catena.core.parameter.ParamType;
import catena.core.parameter.Value;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.param.ParamString;

/**
 * class that serializes a Param String
 */
public class ParamStringSerializer implements IParamSerializer {
    /**
     * helper method to set info from ParamString object into the given param and basicParamInfo.
     * @param paramBuilder
     * @param basicParamInfoBuilder
     * @param param
     * @param sharedConstraints
     * @param scopes
     */
    @Override
    public void serializeParam(Param.Builder paramBuilder, BasicParamInfo.Builder basicParamInfoBuilder, com.tallarix.gear.param.Param<?> param, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        // Any other param class leaves both builders untouched.
        if (param instanceof ParamString) {
            ParamString paramString = (ParamString) param;
            basicParamInfoBuilder.setType(paramString.isArrayParameter() ? ParamType.STRING_ARRAY : ParamType.STRING);
            paramBuilder.setPrecision(paramString.getPrecision());
            paramBuilder.setMaxLength(paramString.getMaxLength());
            // An array parameter passes its whole value, while a single one passes only element 0.
            Object paramValue = (paramString.isArrayParameter() ? paramString.getValue() : paramString.getValue(0));
            Value value = ValueSerializer.serializeValue(paramValue, paramString.getType(), sharedConstraints, scopes);
            if (value != null) {
                paramBuilder.setValue(value);
            } else {
                // A null value leaves the builder's value unset and only logs the OID to stdout.
                System.out.println("Value is null: " + param.getOid());
            }
        }
    }
}
