/*
 * Rebuilds a ParamBinary from a protobuf Param. The value is decoded to a Byte array, and the
 * name, access, type and widget hint come from the CatenaUtils helpers.
 */
package com.tallarix.gear.catena.device.param;

import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.catena.util.CatenaUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamBinary;
import com.tallarix.gear.param.ParamOwner;

public class ParamBinaryDeserializer implements IParamDeserializer {

    @Override
    public Param<?> deserializeParam(ParamOwner owner, catena.core.parameter.Param protoParam, ObjectID oidOverride, ObjectID templateOID) {
        ParamType paramType = protoParam.getType();
        
        Byte[] paramBinaryValues = ValueDeserializer.deserializeBinaryValue(protoParam.getValue());

        // Only the oid override reaches the new parameter. Unlike the numeric kinds, binary
        // parameters read no constraint or precision from the proto.
        return new ParamBinary(owner, 
            CatenaUtils.getParamName(protoParam, owner.getLocaleInfo()), 
            oidOverride, 
            CatenaUtils.getParamAccess(protoParam), 
            CatenaUtils.convertToOgpParamType(paramType), 
            CatenaUtils.getParamWidgetHint(protoParam), 
            paramBinaryValues);
    }
}
