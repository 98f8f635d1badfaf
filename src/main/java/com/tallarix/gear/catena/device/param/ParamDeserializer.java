package com.tallarix.gear.catena.device.param;

import catena.core.parameter.ParamType;

import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamOwner;
import com.tallarix.gear.param.ParameterEncodingException;

/**
 * ParamDeserializer deserializes protobuf Param objects into OGP Param objects.
 */
public class ParamDeserializer {
    // Factory for creating the different specific parameter deserializer types.
    private static final ParamDeserializerFactory paramDeserializerFactory = new ParamDeserializerFactory();

    private ParamDeserializer() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Deserializes a Catena Parameter into an ogp Parameter.
     * 
     * @param owner The owner of the parameter.
     * @param protoParam The parameter to deserialize.
     * @param oid Overides the Parameter oid if provided.
     * @return Deserialized Parameter.
     */
    public static Param<?> deserializeParam(ParamOwner owner, catena.core.parameter.Param protoParam, ObjectID oid) throws ParameterEncodingException {
        // Returns null for a null proto param, before any aliases are touched.
        if (protoParam == null) {
            return null;
        }
        ParamType paramType = protoParam.getType();

        String refOIDString = protoParam.getTemplateOid();
        
        ObjectID refOID = null;
        // An unset protobuf string field reads as empty, so an absent template oid leaves refOID
        // null.
        if (refOIDString != null && !refOIDString.isEmpty()) {
            refOID = OIDUtils.getFrom(refOIDString);
        }
        // Aliases are registered only when an oid is given; with a null oid they are dropped.
        // Registration happens before the type lookup, so an unsupported type still leaves aliases
        // on the owner.
        if (protoParam.getOidAliasesCount() > 0 && oid != null) {
            protoParam.getOidAliasesList().forEach(alias -> owner.addAlias(oid, OIDUtils.getFrom(alias)));
        }
        
        // Any type with no delegate makes this method return null instead of throwing.
        IParamDeserializer delegateParamDeserializer = paramDeserializerFactory.getParamDeserializer(paramType);
        if (delegateParamDeserializer != null) {
            Param<?> deserialized = delegateParamDeserializer.deserializeParam(owner, protoParam, oid, refOID);
            // Client hints are copied onto the built param as config properties, one per map
            // entry.
            if (protoParam.getClientHintsCount() > 0) {
                protoParam.getClientHintsMap().entrySet().forEach(hint -> deserialized.putConfigProperty(hint.getKey(), hint.getValue()));
            }
            // The serializer sends the scope config property as the access scope; it comes back
            // as that property, which ScopeUtils reads.
            if (!protoParam.getAccessScope().isEmpty()) {
                deserialized.putConfigProperty("scope", protoParam.getAccessScope());
            }
            return deserialized;
        } else {
            return null;
        }
        
    }

}
