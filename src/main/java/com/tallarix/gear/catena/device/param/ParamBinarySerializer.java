/*
 * Writes a ParamBinary into the protobuf builders. It sets the BINARY type and a value serialized
 * with the parameter's own type, the shared constraints and the scopes.
 */
package com.tallarix.gear.catena.device.param;

import catena.core.parameter.BasicParamInfo;
import catena.core.parameter.ParamType;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.param.ParamBinary;

public class ParamBinarySerializer implements IParamSerializer {

    @Override
    public void serializeParam(catena.core.parameter.Param.Builder paramBuilder, BasicParamInfo.Builder basicParamInfoBuilder,
            com.tallarix.gear.param.Param<?> ogpParam, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        // Make sure the parameter is a Binary parameter.
        if (ogpParam instanceof ParamBinary) {
            // For any other Param kind the check fails and both builders are left untouched.
            ParamBinary paramBinary = (ParamBinary) ogpParam;
            
            // The type is always BINARY, with no array variant, which matches the factory's single
            // BINARY case.
            basicParamInfoBuilder.setType(ParamType.BINARY);

            // The whole value is passed in one call; the single-value numeric serializers pass
            // only element 0.
            paramBuilder.setValue(ValueSerializer.serializeValue(paramBinary.getValue(), paramBinary.getType(), sharedConstraints, scopes));
        }
        
    }
    
}
