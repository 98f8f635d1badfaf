/*
 * Converts dashlight PolyglotText, or a plain string, into the Catena protobuf PolyglotText keyed
 * by language. Text with no per-language map is stored under the preferred language of a new
 * SimpleLocaleInfo.
 */
package com.tallarix.gear.catena.device.language;

import catena.core.language.PolyglotText;

import com.tallarix.gear.dashlight.i18n.SimpleLocaleInfo;

/**
 * Serializes Polyglot Text objects to the Catena protobuf interface.
 * 
 * @see PolyglotTextDeserializer
 *
 */
public class PolyglotTextSerializer {
	
	private PolyglotTextSerializer() {
		// Utility class
		throw new IllegalStateException("Utility class");
	}

	public static PolyglotText serializePolyglotText(
			com.tallarix.gear.dashlight.i18n.PolyglotText polyglotText) {
		
		if (polyglotText == null) {
			return null;
		}
		
		PolyglotText.Builder polyglotTextBuilder = PolyglotText.newBuilder();
		
		// Without a per-language map, the single display string goes through the String overload;
		// if that string is null too, the result is null.
		if (polyglotText.getDisplayStrings() == null || polyglotText.getDisplayStrings().isEmpty()) {
			return serializePolyglotText(polyglotText.getDisplayString());
		}
		
		polyglotTextBuilder.putAllDisplayStrings(polyglotText.getDisplayStrings());
		return polyglotTextBuilder.build();
	}
	
	/**
	 * A null string gives null. Any other string becomes a one-entry map under the default
	 * preferred language.
	 */
	public static PolyglotText serializePolyglotText(String text) {
		
		if (text == null) {
			return null;
		}
		
		PolyglotText.Builder polyglotTextBuilder = PolyglotText.newBuilder();
		
		// fall back to the preferred language of the default locale info
		SimpleLocaleInfo localeInfo = new SimpleLocaleInfo();
		String defaultLanguage = localeInfo.getPreferredLanguage();
		
		polyglotTextBuilder.putDisplayStrings(defaultLanguage, text);
		return polyglotTextBuilder.build();
	}
}
