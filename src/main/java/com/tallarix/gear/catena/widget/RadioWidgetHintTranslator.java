/*
 * Converts between radio client hints and an OGP radio widget hint, with horizontal as the
 * unmarked form. Deserializing yields "radio-vertical" for a vertical orientation and plain
 * "radio" otherwise. Serializing splits exactly "radio-horizontal" and "radio-vertical" (any case)
 * into a base key plus an orientation entry. Any other hint containing "radio" is passed through
 * whole as the base key.
 */
package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Serialize/Deserialize radio OGP widget with it's supported hint properties to/from a client hint map
 *
 */
public class RadioWidgetHintTranslator extends AbstractOrientationWidgetHintTranslator {

	private static final String RADIO_VERTICAL = "radio-vertical";
	private static final String RADIO_HORIZONTAL = "radio-horizontal";

	public RadioWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_RADIO;
	}

	@Override
	public String deserializeFullWidgetHint(Map<String, String> clientHints) {
		// Default
		if(clientHints == null) {
			return baseWidgetHint;
		}

		// The parent always appends either "-vertical" or "-horizontal", so the check below sees
		// one of the two.
		String parentWidgetHint = super.deserializeFullWidgetHint(clientHints);

		// For example, with no orientation key the parent gives "radio-horizontal" and this
		// returns "radio", while {"w.orientation":"Vertical"} keeps "radio-vertical".
		if(parentWidgetHint.contains(CatenaConstants.ORIENTATION_HORIZONTAL)) {
			// By default is horizontal.
			return baseWidgetHint;
		}

		return parentWidgetHint;
	}

	@Override
	public Map<String, String> serializeFullWidgetHint(String ogpWidget) {
		// This uses contains rather than the parent's startsWith test, so the name may appear
		// anywhere in the hint.
		if(ogpWidget == null || !ogpWidget.contains(baseWidgetHint)) {
			return new HashMap<String, String>();
		}

		if(ogpWidget.equalsIgnoreCase(RADIO_HORIZONTAL) || ogpWidget.equalsIgnoreCase(RADIO_VERTICAL)) {
			return serializeRadioWidgetHint(ogpWidget);
		}
		Map<String, String> clientHints = new HashMap<>();
		// A hint such as plain "radio" keeps the full string as the base key and gets no
		// orientation entry.
		clientHints.put(CatenaConstants.BASE_WIDGET_KEY, ogpWidget);
		return clientHints;
	}

	/**
	 * It is only reached with one of the two recognized forms, so one of the branches below always
	 * adds an orientation.
	 */
	private Map<String, String> serializeRadioWidgetHint(String ogpWidget) {
		Map<String, String> clientHints = new HashMap<>();
		clientHints.put(CatenaConstants.BASE_WIDGET_KEY, baseWidgetHint);

		if(ogpWidget.equalsIgnoreCase(RADIO_HORIZONTAL)) {
			clientHints.put(CatenaConstants.ORIENTATION_PROPERTY, CatenaConstants.ORIENTATION_HORIZONTAL);
		} else if(ogpWidget.equalsIgnoreCase(RADIO_VERTICAL)) {
			clientHints.put(CatenaConstants.ORIENTATION_PROPERTY, CatenaConstants.ORIENTATION_VERTICAL);
		}
		return clientHints;
	}
}
