package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract WidgetHintTranslator with methods to deserialize 
 * to ogp widget and serialize orientation to client hints
 *
 */
public abstract class AbstractOrientationWidgetHintTranslator extends AbstractWidgetHintTranslator {
	
	/**
	 * Any orientation other than "vertical" (case-insensitive), including a missing hint or null
	 * map, yields horizontal. The result therefore always has a suffix, e.g. "slider-horizontal".
	 */
	@Override
	public String deserializeFullWidgetHint(Map<String, String> clientHints) {
		if(clientHints == null) {
			return baseWidgetHint + "-"+CatenaConstants.ORIENTATION_HORIZONTAL; //default
		}
		
		// Check the orientation client hint
		if(clientHints.containsKey(CatenaConstants.ORIENTATION_PROPERTY)) {
			String value = clientHints.get(CatenaConstants.ORIENTATION_PROPERTY);
			
			//default is horizontal
			if(CatenaConstants.ORIENTATION_VERTICAL.equalsIgnoreCase(value)) {
				return baseWidgetHint + "-"+CatenaConstants.ORIENTATION_VERTICAL;
			}						
		}
		
		return baseWidgetHint + "-"+CatenaConstants.ORIENTATION_HORIZONTAL; //default
	}
	
	@Override
	public Map<String, String> serializeFullWidgetHint(String ogpWidget) {
        Map<String, String> clientHints = new HashMap<>();
		// Only a prefix match is required; other strings give an empty map.
		if(ogpWidget == null || !ogpWidget.startsWith(baseWidgetHint)) {
			return clientHints;
		}
				
		clientHints.put(CatenaConstants.BASE_WIDGET_KEY, baseWidgetHint); // put base key
		
		//Should be something like: "horizontal" or "vertical"
		String serializedWidgetHint = ogpWidget.replaceFirst(baseWidgetHint, ""); // Remove baseWidgetKey part
		// For example, "slider-vertical" becomes "-vertical" and then "vertical".
		serializedWidgetHint = serializedWidgetHint.replaceFirst("-", ""); // Remove the -
		
		// Check the orientation widget
		// If not in widget hint, orientation defaults to horizontal
		if(serializedWidgetHint.contains(CatenaConstants.ORIENTATION_VERTICAL)) {
			clientHints.put(CatenaConstants.ORIENTATION_PROPERTY, CatenaConstants.ORIENTATION_VERTICAL);
		}
		else {	
			clientHints.put(CatenaConstants.ORIENTATION_PROPERTY, CatenaConstants.ORIENTATION_HORIZONTAL);
		}				
		
		return clientHints;
	}
}
