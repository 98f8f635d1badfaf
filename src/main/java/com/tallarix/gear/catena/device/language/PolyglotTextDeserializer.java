package com.tallarix.gear.catena.device.language;

import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.PolyglotText;

/**
 * Deserializes Polyglot Text objects from the Catena protobuf interface.
 * 
 * @see PolyglotTextSerializer
 *
 */
public class PolyglotTextDeserializer {
	
	private PolyglotTextDeserializer() {
		// Utility class
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Null input yields null. The per-language strings and localeInfo are handed together to the
	 * result.
	 */
	public static PolyglotText deserializePolyglotText(
			catena.core.language.PolyglotText polyglotText,
			IDeviceLocaleInfo localeInfo) {
		
		if (polyglotText == null) {
			return null;
		}

		return new PolyglotText(polyglotText.getDisplayStringsMap(), localeInfo);
	}
}
