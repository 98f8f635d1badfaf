/*
 * Rebuilds a ParamFloat from a protobuf Param. The value is decoded to Numbers and the constraint
 * is deserialized through ConstraintDeserializer. When that constraint is a float range, it is
 * first given the parameter's precision. Both then go into the ParamFloat constructor, along with
 * the name, access, type and widget hint taken from CatenaUtils.
 */
package com.tallarix.gear.catena.device.param;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.device.constraint.ConstraintDeserializer;
import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.catena.util.CatenaUtils;
import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamOwner;

public class ParamFloatDeserializer implements IParamDeserializer {

    @Override
    public ParamFloat deserializeParam(ParamOwner owner, Param protoParam, ObjectID oid, ObjectID refOID) {
        ParamType paramType = protoParam.getType();
        
        Number[] paramFloatValues = ValueDeserializer.deserializeFloatValue(protoParam.getValue());
        int paramPrecision = protoParam.getPrecision();
        // The cast succeeds for null or for a ConstraintNumber; any other constraint object throws
        // ClassCastException here.
        ConstraintNumber paramFloatConstraint = (ConstraintNumber) ConstraintDeserializer.deserializeConstraint(owner, protoParam.getConstraint());
        // Precision is copied into the constraint before construction, so a float range and its
        // parameter share one precision value; for example, proto precision 2 sets real precision
        // 2 on the range.
        setConstraintPrecision(paramPrecision, paramFloatConstraint);

        // The precision is read again from protoParam, so it is the same value that was just given
        // to the constraint.
        ParamFloat ogpParam = new ParamFloat(
            owner, 
            CatenaUtils.getParamName(protoParam, owner.getLocaleInfo()),
            oid,
            CatenaUtils.getParamAccess(protoParam),
            CatenaUtils.convertToOgpParamType(paramType),
            CatenaUtils.getParamWidgetHint(protoParam),
            paramFloatValues, protoParam.getPrecision(),
            paramFloatConstraint
            );
        return ogpParam;
    }

    /*
     * Sets a Float constraints precision to match the Float parameters precision.
     */
    private void setConstraintPrecision(int paramPrecision, ConstraintNumber paramConstraint) {
        // The instanceof check is false for null and for non-range ConstraintNumber kinds, which
        // are left unchanged.
        if (paramConstraint instanceof ConstraintFloatRange) {
            ((ConstraintFloatRange) paramConstraint).setRealPrecision(paramPrecision);
        }
    }
}
