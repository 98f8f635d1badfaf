/*
 * Adds a label visibility flag on top of the orientation translation. A "w.labelvisibility" value
 * that is not true appends "-nolabel" after the orientation, and a hint containing "nolabel"
 * serializes back to a "false" entry. For example,
 * {"w.orientation":"vertical","w.labelvisibility":"false"} gives "slider-vertical-nolabel".
 */
package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

import java.util.Map;

/**
 * Serialize/Deserialize slider OGP widget with it's supported hint properties to/from a client hint map
 *
 */
public class SliderWidgetHintTranslator extends AbstractOrientationWidgetHintTranslator {

	public SliderWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_SLIDER;
	}
	
	@Override
	public String deserializeFullWidgetHint(Map<String, String> clientHints) {
		String widgetHintResult = super.deserializeFullWidgetHint(clientHints);

		if (clientHints != null && clientHints.containsKey(CatenaConstants.LABEL_VISIBLITY_PROPERTY)) {
			String value = clientHints.get(CatenaConstants.LABEL_VISIBLITY_PROPERTY);
			// parseBoolean is true only for "true" in any case, so any other present value hides
			// the label; only a missing key leaves it shown.
			if (!Boolean.parseBoolean(value)) {
				return widgetHintResult + "-" + CatenaConstants.LABEL_VISIBLITY_VALUE;
			}
		}
		
		return widgetHintResult;
	}
	
	@Override
	public Map<String, String> serializeFullWidgetHint(String ogpWidget) {
		// For "slider-vertical-nolabel" the parent strips "slider" and the first "-", sees
		// "vertical" in the remainder, and sets vertical orientation.
		Map<String, String> clientHints = super.serializeFullWidgetHint(ogpWidget);
		// The suffix is matched anywhere, so "slider-nolabel" gives horizontal orientation plus
		// the false flag.
		if(ogpWidget != null && ogpWidget.contains(CatenaConstants.LABEL_VISIBLITY_VALUE)) {
			clientHints.put(CatenaConstants.LABEL_VISIBLITY_PROPERTY, "false");
		}
		return clientHints;
	}

}
