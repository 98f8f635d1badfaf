package com.tallarix.gear.catena.device.param;

import catena.core.parameter.ParamType;

/**
 * Each deserializer is a single instance reused for every call, so delegates must keep no per-call
 * state.
 */
public class ParamDeserializerFactory {
    private final IParamDeserializer paramIntDeserializer = new ParamIntDeserializer();
    private final IParamDeserializer paramFloatDeserializer = new ParamFloatDeserializer();
    private final IParamDeserializer paramStringDeserializer = new ParamStringDeserializer();
    private final IParamDeserializer paramStructDeserializer = new ParamStructDeserializer();
    private final IParamDeserializer paramBinaryDeserializer = new ParamBinaryDeserializer();

    /**
     * Fetches the correct Param deserializer for given Param types.
     * 
     * @param paramType - The type of the Parameter that will be deserialized.
     * @return Specific paramDeserializer for the given Parameter.
     */
    public IParamDeserializer getParamDeserializer(ParamType paramType) {
        // Switching on a null enum would throw NullPointerException, so null is treated as an
        // invalid type.
        if (paramType == null) {
            // Invalid param type
            return null;
        }

        // Scalar and array types share a delegate. The delegate passes the proto type through, so
        // the OGP param keeps that distinction.
        switch (paramType) {
            case INT32:
            case INT32_ARRAY:
                // Int Deserializer
                return paramIntDeserializer;
            case FLOAT32:
            case FLOAT32_ARRAY:
                // Float Deserializer
                return paramFloatDeserializer;
            case STRING:
            case STRING_ARRAY:
                // String Deserializer
                return paramStringDeserializer;
            case STRUCT:
            case STRUCT_ARRAY:
                // Struct Deserializer
                return paramStructDeserializer;
            // Only scalar BINARY is handled; there is no binary array case.
            case BINARY:
                // Binary Deserializer
                return paramBinaryDeserializer;
            // Any other type yields null, which ParamDeserializer returns to its caller.
            default:
                // Invalid param type
                return null;
        }
    }
}
