package com.tallarix.gear.catena.device.param;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.device.constraint.ConstraintDeserializer;
import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.catena.util.CatenaUtils;
import com.tallarix.gear.param.ConstraintString;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.ParamOwner;
import com.tallarix.gear.param.ParamString;

/**
 * class that deserializes a Param String.
 */
public class ParamStringDeserializer implements IParamDeserializer {

    /**
     * Deserializes a Param object into a ParamString.
     * @param owner owner
     * @param protoParam Param object to deserialize into a ParamString
     * @param oidOverride OID to assign ParamString
     * @param templateOID template OID
     * 
     * @return A ParamString
     */
    @Override
    public ParamString deserializeParam(ParamOwner owner, Param protoParam, ObjectID oidOverride, ObjectID templateOID) {
        ParamType paramType = protoParam.getType();
        String[] paramStringValues = ValueDeserializer.deserializeStringValue(protoParam.getValue());
        // The cast throws ClassCastException if the constraint deserializes to anything other than
        // a string constraint. A null constraint passes the cast.
        ConstraintString paramStringConstraint = (ConstraintString)ConstraintDeserializer.deserializeConstraint(owner, protoParam.getConstraint());
        
        // The OID comes from oidOverride, not from the proto. Max length and precision are taken
        // from the proto as they are.
        return new ParamString(owner, CatenaUtils.getParamName(protoParam, owner.getLocaleInfo()), oidOverride, 
        CatenaUtils.getParamAccess(protoParam), CatenaUtils.convertToOgpParamType(paramType), CatenaUtils.getParamWidgetHint(protoParam), paramStringValues, 
        protoParam.getMaxLength(), protoParam.getPrecision(), paramStringConstraint);
    }
}
