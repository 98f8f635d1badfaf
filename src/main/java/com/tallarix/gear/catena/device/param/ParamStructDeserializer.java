package com.tallarix.gear.catena.device.param;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.device.constraint.ConstraintDeserializer;
import com.tallarix.gear.catena.device.param.structs.StructDeserializer;
import com.tallarix.gear.catena.util.CatenaUtils;
import com.tallarix.gear.param.ConstraintParamMap;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.ParamOwner;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

/**
 * Builds a ParamStruct from a protobuf Param. It links to a template struct when one is found, and
 * otherwise creates a new struct.
 */
public class ParamStructDeserializer implements IParamDeserializer {

    /**
     * Deserializes a Param object into a ParamStruct.
     * @param owner Param owner
     * @param protoParam Param object to deserialize into a ParamStruct
     * @param oidOverride OID to assign ParamStruct
     * @param templateOID template OID
     * 
     * @return A ParamStruct
     * @throws ParameterEncodingException
     */
    @Override
    public ParamStruct deserializeParam(ParamOwner owner, Param protoParam, ObjectID oidOverride, ObjectID templateOID) throws ParameterEncodingException {
        com.tallarix.gear.param.Param<?> baseParam = null;
        ParamStruct paramStruct = null;
        // With a template, the struct is a linked copy of the template param under the override
        // OID.
        if (templateOID != null) {
            baseParam = owner.getParam(templateOID);
            // If the template OID is not found or is not a struct, this falls through and a new
            // struct is built.
            if (baseParam instanceof ParamStruct) // update with struct
                paramStruct = (ParamStruct) baseParam.createLinkedCopy(owner, oidOverride, 26, false);
        }
        
        if (paramStruct == null) {
            // Create a new ParamStruct instance if it wasn't already created via createLinkedCopy above
            ParamType paramType = protoParam.getType();
            // The cast throws ClassCastException unless the constraint deserializes to a map
            // constraint or null.
            ConstraintParamMap constraintParamMap = (ConstraintParamMap) ConstraintDeserializer.deserializeConstraint(owner, protoParam.getConstraint()); 
    
            paramStruct = new ParamStruct(owner, CatenaUtils.getParamName(protoParam, owner.getLocaleInfo()), oidOverride, 
            CatenaUtils.getParamAccess(protoParam), CatenaUtils.convertToOgpParamType(paramType), 
            CatenaUtils.getParamWidgetHint(protoParam), constraintParamMap);
        }

        // Update the ParamStruct with the values from the protobuf parameter
        StructDeserializer.deserializeStructParam(protoParam, paramStruct, com.tallarix.gear.param.Param.UpdateType.Init);
        
        // In both paths, the values from protoParam are applied with Init before this return.
        return paramStruct;     
    }
}
