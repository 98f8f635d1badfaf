/*
 * Contract for per-kind serializers that write a gear Param's type and value into the protobuf
 * Param and BasicParamInfo builders, using shared constraints and a scope validator.
 */
package com.tallarix.gear.catena.device.param;

import catena.core.parameter.BasicParamInfo;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;

public interface IParamSerializer {
    void serializeParam(catena.core.parameter.Param.Builder paramBuilder, BasicParamInfo.Builder basicParamInfoBuilder, 
        com.tallarix.gear.param.Param<?> ogpParam, SharedConstraintCollector sharedConstraints, ScopeValidator scopes);
}
