package com.tallarix.gear.catena.widget;

import com.tallarix.gear.catena.util.CatenaConstants;

/**
 * Serialize/Deserialize tree OGP widget with it's supported hint properties to/from a client hint map
 *
 */
public class TreeWidgetHintTranslator extends AbstractWidgetHintTranslator {

	public TreeWidgetHintTranslator() {
		this.baseWidgetHint = CatenaConstants.WIDGET_TREE;
		// A true popup hint gives "tree-popup", and that string maps back to the hint.
		this.properties = new String[]{CatenaConstants.POPUP_PROPERTY};
	}

}
