/*
 * Contract for turning one protobuf Param into a gear Param of one kind, given the owner, an oid
 * override and a template oid.
 */
package com.tallarix.gear.catena.device.param;

import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamOwner;
import com.tallarix.gear.param.ParameterEncodingException;

public interface IParamDeserializer {
    public Param<?> deserializeParam(ParamOwner owner, catena.core.parameter.Param protoParam, ObjectID oidOverride, ObjectID templateOID) throws ParameterEncodingException;
}
