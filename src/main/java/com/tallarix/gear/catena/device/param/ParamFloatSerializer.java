package com.tallarix.gear.catena.device.param;

import catena.core.parameter.BasicParamInfo;
import catena.core.parameter.ParamType;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.param.ParamFloat;

public class ParamFloatSerializer implements IParamSerializer {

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
        // Make sure the parameter is a Float parameter.
        if (ogpParam instanceof ParamFloat) {
            ParamFloat paramFloat = (ParamFloat) ogpParam;
            
            // Array parameters use the array type.
            basicParamInfoBuilder.setType(paramFloat.isArrayParameter() ? ParamType.FLOAT32_ARRAY : ParamType.FLOAT32);
    
            // The deserializer reads this field back as both the param's precision and the
            // float-range constraint's precision.
            paramBuilder.setPrecision(paramFloat.getPrecisionFieldValue());
    
            // Scalars send only element 0, so any further elements of a non-array param are not
            // serialized.
            Object paramValue = paramFloat.isArrayParameter() ? paramFloat.getValue() : paramFloat.getValue(0);
            // The param's own type selects the encoding in ValueSerializer.
            paramBuilder.setValue(ValueSerializer.serializeValue(paramValue, paramFloat.getType(), sharedConstraints, scopes));
        }
    }
    
}
