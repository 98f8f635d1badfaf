package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

/**
 * Serialize/Deserialize array OGP widget with it's supported hint properties to/from a client hint map
 * 
 */
public class ArrayWidgetHintTranslator extends AbstractOrientationWidgetHintTranslator {

	/**
	 * No properties array is needed, since the orientation base class overrides both methods.
	 * Output is always "array-horizontal" or "array-vertical".
	 */
	public ArrayWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_ARRAY;
	}



}
