/*
 * Converts a parameter's widget name and client hints into a numeric widget code, and converts a
 * widget string back into a client-hint map. A lazily created singleton holds one translator per
 * base widget name. getParamWidgetHint normalizes the widget name, lets a translator with that
 * exact key rebuild the full hint from the client hints, and then resolves the hint through the
 * widgetFromString of the class that matches the parameter type. getClientHints goes the other way
 * and picks its translator by substring or prefix match.
 */
package com.tallarix.gear.catena.widget;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.util.CatenaConstants;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.HashMap;
import java.util.Map;

public class WidgetHintUtils {

    private static WidgetHintUtils instance;
    
    /**
     * The instance is created on the first call, and every later call returns it with the same
     * translator map.
     */
    public static WidgetHintUtils getInstance() {
        if (instance == null) instance = new WidgetHintUtils();
        return instance;
    }
    
    /**
     * Keyed by the base widget names in CatenaConstants and filled only once, by init.
     */
    private Map<String,AbstractWidgetHintTranslator> widgetHintTranslators;
    
    private WidgetHintUtils() {
    	init();
    }
    
    private void init() {
        widgetHintTranslators = new HashMap<String, AbstractWidgetHintTranslator>();
        widgetHintTranslators.put(CatenaConstants.WIDGET_SLIDER,new SliderWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_RADIO,new RadioWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_BUTTON,new ButtonWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_ARRAY,new ArrayWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_COLOR_PICKER,new ColorPickerWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_JOYSTICK,new JoystickWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_TREE,new TreeWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_SCROLL,new ScrollWidgetHintTranslator());
        widgetHintTranslators.put(CatenaConstants.WIDGET_TEXT,new TextWidgetHintTranslator());
    }
    
    public Integer getParamWidgetHint(Param protoParam) {
        // A null parameter, or a null or empty widget, yields 0 without any translation.
        if(protoParam == null || protoParam.getWidget() == null || protoParam.getWidget().isEmpty()) return 0;
 
        String widgetHint = getFullWidgetHint(protoParam);
        
        ParamType paramType = protoParam.getType();
        
        // Parameter types that the switch does not list leave this at 0.
        Integer widget = 0;
        switch (paramType) {
            case INT32:
            case FLOAT32:
            case INT32_ARRAY:
            case FLOAT32_ARRAY:
                widget = ParamNumber.widgetFromString(widgetHint,0);
                break;
            case STRING:
            case STRING_ARRAY:
                widget = ParamString.widgetFromString(widgetHint,0);
                break;
            case STRUCT:
            case STRUCT_ARRAY:
                widget = ParamStruct.widgetFromString(widgetHint,0);
                break;
            case BINARY:
                widget = com.tallarix.gear.param.Param.widgetFromString(widgetHint,0);
                break;
                
        }
        
        return widget;
        
    }
    
    private String getFullWidgetHint(Param protoParam) {
        
        String widgetHint = protoParam.getWidget();
        // For example, "SLIDER_X" becomes "slider-x" before the exact-key lookup below.
        widgetHint = widgetHint.toLowerCase().replace('_','-');
        
        Map<String,String> clientHints = protoParam.getClientHintsMap();
        
        // Replacing a null map with an empty one means translators never receive null.
        if(clientHints == null) clientHints = new HashMap<>();
        
        //Widget hint translation layer
        AbstractWidgetHintTranslator widgetHintTranslator = widgetHintTranslators.get(widgetHint);
        
        // With no exact key match, the normalized name is passed on as the hint.
        if(widgetHintTranslator != null) {
            widgetHint = widgetHintTranslator.deserializeFullWidgetHint(clientHints);
        }
        
        return widgetHint;
    }
    
    public Map<String,String> getClientHints(String ogpWidget) {
        
        Map<String,String> clientHints = new HashMap<>();
        
        // A missing widget still produces a map, holding "default" under the base widget key.
        if(ogpWidget == null || ogpWidget.isEmpty()) {
            clientHints.put(CatenaConstants.BASE_WIDGET_KEY, "default");
            return clientHints;
        }
        
        AbstractWidgetHintTranslator widgetHintTranslator = matchBestTranslator(ogpWidget);
        
        if(widgetHintTranslator != null) {
            clientHints = widgetHintTranslator.serializeFullWidgetHint(ogpWidget);
        } else {
            // An unmatched widget is stored verbatim as the base widget.
            clientHints.put(CatenaConstants.BASE_WIDGET_KEY, ogpWidget);
        }
        
        
        return clientHints;
        
    }
    
    /**
     * Returns the text translator whenever the text name appears anywhere in the input; otherwise
     * returns the first translator whose base name prefixes the input, or null if none does.
     */
    private AbstractWidgetHintTranslator matchBestTranslator(String ogpWidget) {
        
        //Check Text first for precedence
        if(ogpWidget.contains(CatenaConstants.WIDGET_TEXT)) return widgetHintTranslators.get(CatenaConstants.WIDGET_TEXT);
        
        for(Map.Entry<String, AbstractWidgetHintTranslator> entry : widgetHintTranslators.entrySet()) {
            String baseWidget = entry.getKey();
            //Text was already checked above
            if(baseWidget.equals(CatenaConstants.WIDGET_TEXT)) continue;
            
            // HashMap iteration order is unspecified, so if several base names prefix the input,
            // which translator wins depends on that order.
            if(ogpWidget.startsWith(baseWidget)) return entry.getValue();
        }
        
        return null;
        
    }

}
