package com.tallarix.gear.catena.device.param;

import catena.core.parameter.BasicParamInfo;
import catena.core.parameter.Param;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.ConstraintSerializer;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.language.PolyglotTextSerializer;
import com.tallarix.gear.catena.util.CatenaConstants;
import com.tallarix.gear.catena.util.CatenaUtils;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintParamMap;

import java.util.Map;

/**
 * class that serializes a parameter
 */
public class ParamSerializer {
    /**
     * One factory shared by every call; its lookup keeps no state between calls.
     */
    private static final ParamSerializerFactory paramSerializerFactory = new ParamSerializerFactory();

    private ParamSerializer() {
        // Preventing instantiation
        throw new IllegalStateException("Utility class");
    }

    /**
     * Serializes a parameter.
     * @param param The parameter to be serialized
     * @param sharedConstraints Shared constraints will be added to this collector if applicable.
     * @param scopes the scope validator passed on to the value serializers
     * @return The protobuf parameter.
     */
    public static Param serializeParam(com.tallarix.gear.param.Param<?> param, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        // A null param gives null, not an empty Param.
        if (param == null)
            return null;
        return serializeParamToBuilder(param, Param.newBuilder(), sharedConstraints, scopes).build();
    }

    /**
     * Serializes a parameter to a Param.Builder
     * @param param The parameter to be serialized
     * @param paramBuilder a param builder
     * @param sharedConstraints Shared constraints will be added to this collector if applicable.
     * @param scopes the scope validator passed on to the value serializers
     * @return A Param.Builder with information for the given parameter.
     */
    public static Param.Builder serializeParamToBuilder(com.tallarix.gear.param.Param<?> param, Param.Builder paramBuilder, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        // Order matters: the type-specific delegate fills in type, value and extras first. The
        // basic info steps below then set the type again, and that later type is the one copied
        // into the Param.
        BasicParamInfo.Builder basicParamInfoBuilder = BasicParamInfo.newBuilder();
        populateParam(paramBuilder, basicParamInfoBuilder, param, sharedConstraints, scopes);
        BasicParamInfo basicParamInfo = createBasicParamInfo(paramBuilder, basicParamInfoBuilder, param, sharedConstraints, scopes); 
        // Name, type and OID are copied from the built info. The OID goes in as an alias, not as a
        // primary field.
        setParamBuilderInfoFromBasicParamInfo(paramBuilder, basicParamInfo);
        return paramBuilder;
    }

    /**
     * get the specified IParamSerializer, and have it populate the given paramBuilder and basicParamInfoBuilder with param info.
     * @param paramBuilder
     * @param basicParamInfoBuilder
     * @param param
     * @param sharedConstraints
     * @param scopes
     */
    private static void populateParam(Param.Builder paramBuilder, BasicParamInfo.Builder basicParamInfoBuilder, com.tallarix.gear.param.Param<?> param, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        // Type codes the factory does not know give null. The param then gets only the generic
        // info and no value.
        IParamSerializer delegateParamSerializer = paramSerializerFactory.getParamSerializer(param.getType());
        if(delegateParamSerializer != null) {
            delegateParamSerializer.serializeParam(paramBuilder, basicParamInfoBuilder, param, sharedConstraints, scopes);
        }
    }

    /**
     * Helper method that collects the info in the given paramBuilder and basicParamInfoBuilder and returns a basicParamInfo object.
     * @param paramBuilder
     * @param basicParamInfoBuilder
     * @param param
     * @param sharedConstraints
     * @param scopes
     * @return a BasicParamInfo object
     */
    private static BasicParamInfo createBasicParamInfo(Param.Builder paramBuilder, BasicParamInfo.Builder basicParamInfoBuilder, com.tallarix.gear.param.Param<?> param, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        // if the param is linked, fetch the base param to use the constraint and widget hint from.
        com.tallarix.gear.param.Param<?> baseParam = param.getBase();

        // The param's own OID, also for a linked param: setBasicParamBuilderInfo leaves it alone.
        basicParamInfoBuilder.setOid(CatenaUtils.createNewOid(param.getOid()));

        if (!param.isStructureInBase()) { // if the param structure is not in base, include param constraint, hint when creating Param
            setParamBuilderInfo(paramBuilder, param, sharedConstraints, scopes);
            setBasicParamBuilderInfo(basicParamInfoBuilder, param);
        } else if (baseParam != null) { // if param structure is in base, the Param construct should use the widget and constraint from the base param.
            // Widget, hints, read-only, scope and constraint come from the base. So do name, type
            // and template OID; the OID stays the param's own.
            setParamBuilderInfo(paramBuilder, baseParam, sharedConstraints, scopes);
            setBasicParamBuilderInfo(basicParamInfoBuilder, baseParam);
        }
        
        // With the structure in the base and no base param, only the OID above and what the
        // delegate set are included.
        return basicParamInfoBuilder.build(); 
    }

    /**
     * Set info from param into the paramBuilder.
     * @param paramBuilder
     * @param param
     * @param sharedConstraints
     * @param scopes
     */
    private static void setParamBuilderInfo(Param.Builder paramBuilder, com.tallarix.gear.param.Param<?> param, SharedConstraintCollector sharedConstraints, ScopeValidator scopes) {
        String widgetHint = param.getWidgetHintString();
        Map<String, String> clientHints = CatenaUtils.getClientHints(widgetHint);
        // The base widget entry becomes the widget field. It is removed below so it does not also
        // appear among the client hints.
        String widget = clientHints.get(CatenaConstants.BASE_WIDGET_KEY);
        if (widget != null) // not null if basewidget exists
            paramBuilder.setWidget(widget); 
        clientHints.remove(CatenaConstants.BASE_WIDGET_KEY);
        // Config properties are added after this, so a config key with the same name replaces a
        // widget-hint entry.
        paramBuilder.putAllClientHints(clientHints); // all hints that are not basewidget go in clienthints
        paramBuilder.setReadOnly(param.isReadOnly());
        for (String key : param.getAllConfigPropertyKeys()) {
            // The scope config property becomes the access scope and is never sent as a client
            // hint.
            if ("scope".equals(key)) { // pull out scope if its there
                paramBuilder.setAccessScope(param.getConfigProperty(key)); // TODO: Can check scopes instead? Or should that be done in Param?
            } else {
                paramBuilder.putClientHints(key, param.getConfigProperty(key));
            }
        }
        Constraint constraint = param.getConstraint();
        catena.core.constraint.Constraint serializedConstraint = ConstraintSerializer.serializeConstraint(constraint, sharedConstraints);
        // If the constraint serializes to null, the constraint field stays unset.
        if (serializedConstraint != null) {
            paramBuilder.setConstraint(serializedConstraint);
        }
    }

    /**
     * Set info from the param into the basicParamInfoBuilder.
     * @param basicParamInfoBuilder
     * @param param
     */
    private static void setBasicParamBuilderInfo(BasicParamInfo.Builder basicParamInfoBuilder, com.tallarix.gear.param.Param<?> param) {
        // Name is set only when present, since protobuf setters reject null.
        if (param.getName() != null)
            basicParamInfoBuilder.setName(PolyglotTextSerializer.serializePolyglotText(param.getName())); // TODO: check to make sure param is in gear language file
        Constraint constraint = param.getConstraint();
        // Only map constraints carry a template OID.
        if (constraint instanceof ConstraintParamMap) {
            ConstraintParamMap constraintParamMap = (ConstraintParamMap) constraint;
            basicParamInfoBuilder.setTemplateOid(constraintParamMap.getTemplateOid().toString());
        }
        basicParamInfoBuilder.setType(CatenaUtils.convertToCatenaParamType(param.getType()));
    }

    /**
     * Set info from the basicParamInfo to the paramBuilder.
     * @param paramBuilder
     * @param basicParamInfo
     */
    private static void setParamBuilderInfoFromBasicParamInfo(Param.Builder paramBuilder, BasicParamInfo basicParamInfo) {
        // A null info leaves the builder as the delegate and earlier steps left it.
        if (basicParamInfo == null) return;

        paramBuilder.setName(basicParamInfo.getName());
        paramBuilder.setType(basicParamInfo.getType());
        // This appends, so serializing into the same builder twice adds the alias twice.
        paramBuilder.addOidAliases(basicParamInfo.getOid());
    }
}
