package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

/**
 * Serialize/Deserialize button OGP widget with it's supported hint properties to/from a client hint map
 *
 */
public class ButtonWidgetHintTranslator extends AbstractWidgetHintTranslator {

	public ButtonWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_BUTTON;
		// A true prompt hint gives "button-prompt", and "button-prompt" maps back to that hint.
		this.properties = new String[]{CatenaConstants.PROMPT_PROPERTY};
	}

}
