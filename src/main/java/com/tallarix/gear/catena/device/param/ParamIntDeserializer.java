/*
 * Rebuilds a ParamInt from a protobuf Param. It decodes the value to Numbers and the constraint
 * through ConstraintDeserializer. These are passed to the ParamInt constructor with the proto
 * precision and the name, access, type and widget hint derived by CatenaUtils.
 */
package com.tallarix.gear.catena.device.param;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.device.constraint.ConstraintDeserializer;
import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.catena.util.CatenaUtils;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamOwner;

public class ParamIntDeserializer implements IParamDeserializer {

    @Override
    public ParamInt deserializeParam(ParamOwner owner, Param protoParam, ObjectID oidValue, ObjectID refOID) {
        ParamType paramType = protoParam.getType();
        
        Number[] paramIntValues = ValueDeserializer.deserializeIntValue(protoParam.getValue());
        
        // The cast works the same way as in the float path: null or a ConstraintNumber pass, and
        // anything else throws ClassCastException. Unlike the float path, no precision is pushed
        // into the constraint.
        ConstraintNumber paramIntConstraint = 
            (ConstraintNumber) ConstraintDeserializer.deserializeConstraint(owner, protoParam.getConstraint());

        // The template oid refOID is accepted, but only oidValue is given to the new parameter.
        ParamInt ogpParam = new ParamInt(
            owner, 
            CatenaUtils.getParamName(protoParam, owner.getLocaleInfo()), 
            oidValue, 
            CatenaUtils.getParamAccess(protoParam), 
            CatenaUtils.convertToOgpParamType(paramType), 
            CatenaUtils.getParamWidgetHint(protoParam), 
            paramIntValues, 
            protoParam.getPrecision(),
            paramIntConstraint
            );
        return ogpParam;
    }
}
