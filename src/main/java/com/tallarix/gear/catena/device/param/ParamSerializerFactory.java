/*
 * Maps a gear parameter type code to one of five serializer instances, each created once per
 * factory, so every lookup with a matching code returns the same object. ParamSerializer keeps one
 * static factory and calls getParamSerializer before building the basic info.
 */
package com.tallarix.gear.catena.device.param;

/**
 * Class that stores a ParamSerializer for each parameter type.
 */
public class ParamSerializerFactory {
    private final IParamSerializer paramIntSerializer = new ParamIntSerializer();
    private final IParamSerializer paramFloatSerializer = new ParamFloatSerializer();
    private final IParamSerializer paramStringSerializer = new ParamStringSerializer();
    private final IParamSerializer paramStructSerializer = new ParamStructSerializer();
    private final IParamSerializer paramBinarySerializer = new ParamBinarySerializer();

    public IParamSerializer getParamSerializer(int paramType) {
        // paramType is a gear parameter type code
        switch (paramType) {
            case 2: case 4: case 12: case 14:
                return paramIntSerializer;
            case 6: case 16:
                return paramFloatSerializer;
            case 7: case 17:
                return paramStringSerializer;
            case 10: case 26:
                return paramStructSerializer;
            case 18:
                return paramBinarySerializer;
            // Any other code gives null, and populateParam in ParamSerializer then skips
            // delegation, leaving value fields unset.
            default:
                return null;
        }
    }
}
