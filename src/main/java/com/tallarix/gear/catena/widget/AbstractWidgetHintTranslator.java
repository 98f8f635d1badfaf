package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract WidgetHintTranslator with methods to deserialize 
 * to ogp widget and serialize supported properties to client hints
 *
 */
public abstract class AbstractWidgetHintTranslator {

	/**
	 * Subclass constructors must set baseWidgetHint. They must also set properties unless they
	 * override both methods, since both loops dereference it.
	 */
	protected String baseWidgetHint;
	protected String[] properties;
	
	public String deserializeFullWidgetHint(Map<String, String> clientHints) {
		if(clientHints == null) {
			return baseWidgetHint;
		}
		
		// Only the first property whose value parses as true is encoded, so array order decides
		// precedence. For example, joystick with crosshair and absolute both true gives
		// "joystick-crosshair".
		for(String property : properties) {
			if(clientHints.containsKey(property)) {
				String value = clientHints.get(property);
				if(Boolean.parseBoolean(value)) { //If the widget has the specified property
					if(property.startsWith(CatenaConstants.PROPERTY_PREFIX)) { // needs to start with w. prefix						
						return baseWidgetHint + "-"+ property.replaceFirst(CatenaConstants.PROPERTY_PREFIX, "");
					}
				}				
			}
			
		}
		
		return baseWidgetHint;
	}
	
	public Map<String, String> serializeFullWidgetHint(String ogpWidget) {
        Map<String, String> clientHints = new HashMap<>();
		if(ogpWidget == null || !ogpWidget.startsWith(baseWidgetHint)) {
			return clientHints;
		}		
		
		clientHints.put(CatenaConstants.BASE_WIDGET_KEY, baseWidgetHint); // put base key
		
		// replaceFirst takes a regular expression; the current base names contain no regex
		// metacharacters.
		String serializedWidgetHint = ogpWidget.replaceFirst(baseWidgetHint, ""); // Remove baseWidgetKey part
		serializedWidgetHint = serializedWidgetHint.replaceFirst("-", ""); // Remove the -
		
		if(!serializedWidgetHint.isEmpty()) { // If it is not empty, there is another part to serialize
			
			String property = CatenaConstants.PROPERTY_PREFIX + serializedWidgetHint;
			// An unsupported suffix is dropped, leaving only the base widget key.
			if(Arrays.asList(properties).contains(property)) {
				clientHints.put(property, "true");
			}
			
		}
		
		return clientHints;
	}
}
