/*
 * Builds a ParamEmpty from a protobuf Param, resolving its name through the owner's locale info
 * and taking its access, converted type and widget hint from CatenaUtils helpers.
 */
package com.tallarix.gear.catena.device.param;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.util.CatenaUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.ParamEmpty;
import com.tallarix.gear.param.ParamOwner;

/**
 * Deserializer for empty parameters
 */
public class ParamEmptyDeserializer implements IParamDeserializer {

    public ParamEmptyDeserializer() {}

    /**
     * The type is converted from the proto rather than fixed, so the ParamEmpty carries whatever
     * type the device reported.
     */
    @Override
    public ParamEmpty deserializeParam(ParamOwner owner, Param protoParam, ObjectID oid, ObjectID templateOID) {
        // Get the data type
        ParamType paramType = protoParam.getType();

        // Create param object
        ParamEmpty param = new ParamEmpty(owner,
                CatenaUtils.getParamName(protoParam, owner.getLocaleInfo()),
                oid,
                CatenaUtils.getParamAccess(protoParam),
                CatenaUtils.convertToOgpParamType(paramType),
                CatenaUtils.getParamWidgetHint(protoParam));
        return param;
    }

}
