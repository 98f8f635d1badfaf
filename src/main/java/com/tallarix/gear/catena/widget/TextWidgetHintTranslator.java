/*
 * Converts between text client hints and an OGP text widget hint. A true read-only hint gives
 * "text-display", and a true multi-line hint gives "multiline-text", with the property name placed
 * before the base name. Serializing reverses exactly those two forms in any case, and passes any
 * other hint containing "text" through whole as the base key. Both methods are overridden, so the
 * inherited properties array plays no part here.
 */
package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Serialize/Deserialize text OGP widget with it's supported hint
 * properties to/from a client hint map
 *
 */
public class TextWidgetHintTranslator extends AbstractWidgetHintTranslator {

	private static final String TEXT_DISPLAY = "text-display";
	private static final String MULTILINE_TEXT = "multiline-text";

	public TextWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_TEXT;
	}

	@Override
	public String deserializeFullWidgetHint(Map<String, String> clientHints) {
		if(clientHints == null) {
			return baseWidgetHint;
		}

		// Read-only is tested first, so {"w.readonly":"true","w.multiline":"true"} yields
		// "text-display".
		if(clientHints.containsKey(CatenaConstants.READ_ONLY_PROPERTY)) {
			String value = clientHints.get(CatenaConstants.READ_ONLY_PROPERTY);
			if(Boolean.parseBoolean(value)) {
				return baseWidgetHint + "-"+ CatenaConstants.READ_ONLY_VALUE;
			}
		}

		if(clientHints.containsKey(CatenaConstants.MULTI_LINE_PROPERTY)) {
			String value = clientHints.get(CatenaConstants.MULTI_LINE_PROPERTY);
			if(Boolean.parseBoolean(value)) {
				// Stripping the prefix from "w.multiline" leaves "multiline", which is put before
				// "-text".
				return CatenaConstants.MULTI_LINE_PROPERTY.replaceFirst(CatenaConstants.PROPERTY_PREFIX, "") + "-"+baseWidgetHint;
			}
		}
		return baseWidgetHint;
	}


	@Override
	public Map<String, String> serializeFullWidgetHint(String ogpWidget) {
		// The contains test is needed because "multiline-text" does not start with the base name.
		if(ogpWidget == null || !ogpWidget.contains(baseWidgetHint)) {
			return new HashMap<String, String>();
		}
		if(ogpWidget.equalsIgnoreCase(TEXT_DISPLAY) || ogpWidget.equalsIgnoreCase(MULTILINE_TEXT)) {
			return serializeTextWidgetHint(ogpWidget);
		}
		Map<String, String> clientHints = new HashMap<>();
		// For example, "text" gives {"baseWidgetKey":"text"} with no flag entries.
		clientHints.put(CatenaConstants.BASE_WIDGET_KEY, ogpWidget);
		return clientHints;
	}

	private Map<String, String> serializeTextWidgetHint(String ogpWidget) {
		Map<String, String> clientHints = new HashMap<>();
		// The base key here is the plain "text" rather than the full hint; the matching flag is
		// then set to "true".
		clientHints.put(CatenaConstants.BASE_WIDGET_KEY, baseWidgetHint);

		if(ogpWidget.equalsIgnoreCase(TEXT_DISPLAY)) {
			clientHints.put(CatenaConstants.READ_ONLY_PROPERTY, "true");
		} else if (ogpWidget.equalsIgnoreCase(MULTILINE_TEXT)) {
			clientHints.put(CatenaConstants.MULTI_LINE_PROPERTY, "true");
		}
		return clientHints;
	}
}
