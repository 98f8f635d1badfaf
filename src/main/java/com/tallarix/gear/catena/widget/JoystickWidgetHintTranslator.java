package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

/**
 * Serialize/Deserialize joystick OGP widget with it's supported hint properties to/from a client hint map
 *
 */
public class JoystickWidgetHintTranslator extends AbstractWidgetHintTranslator {

	public JoystickWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_JOYSTICK;
		// Order sets precedence: when both hints are true, only crosshair is encoded.
		this.properties = new String[]{CatenaConstants.CROSSHAIR_PROPERTY, CatenaConstants.ABSOLUTE_PROPERTY};
	}

}
