package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

/**
 * Serialize/Deserialize scroll OGP widget with it's supported hint properties to/from a client hint map
 *
 */
public class ScrollWidgetHintTranslator extends AbstractOrientationWidgetHintTranslator {

	public ScrollWidgetHintTranslator() {
		// Output is always "scroll-horizontal" or "scroll-vertical".
		this.baseWidgetHint = CatenaConstants.WIDGET_SCROLL;
	}

}
