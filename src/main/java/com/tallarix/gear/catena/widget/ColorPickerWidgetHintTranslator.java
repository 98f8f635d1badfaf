package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

/**
 * Serialize/Deserialize color-picker OGP widget with it's supported hint properties to/from a client hint map
 *
 */
public class ColorPickerWidgetHintTranslator extends AbstractWidgetHintTranslator {

	public ColorPickerWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_COLOR_PICKER;
		// A true popup hint gives "color-picker-popup", and that string maps back to the hint.
		this.properties = new String[]{CatenaConstants.POPUP_PROPERTY};
	}

}
