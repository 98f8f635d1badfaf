/*
 * Converts Catena protobuf language packs into dashlight LanguagePack objects, one pack or a whole
 * map keyed by locale.
 */
package com.tallarix.gear.catena.device.language;

import catena.core.language.LanguagePacks;

import com.tallarix.gear.dashlight.i18n.LanguagePack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class LanguagePackDeserializer {

	private LanguagePackDeserializer() {
		throw new IllegalStateException("Utility class");
	}
	
	public static LanguagePack deserializeLanguagePack(String locale, catena.core.language.LanguagePack languagePack) {
		if (languagePack == null) {
			return null;
		}
		
		String name = languagePack.getName();
		Map<String, String> displayStrings = languagePack.getWordsMap();
		
		// The locale comes from the caller, the map key in deserializeLanguagePacks, and not from
		// the protobuf pack.
		return new LanguagePack(locale, name, displayStrings);
	}
	
	public static Map<String, LanguagePack> deserializeLanguagePacks(
			LanguagePacks languagePacks) {
		
		// A null input gives an empty map rather than null, unlike LanguagePackSerializer, which
		// returns null.
		if (languagePacks == null) {
			return new LinkedHashMap<>();
		}
		
		// Collectors.toMap collects into a HashMap, so the order of the protobuf pack map is not
		// kept.
		Map<String, LanguagePack> deserializedLanguagePacks = languagePacks.getPacksMap().entrySet().stream()
			    .collect(Collectors.toMap(Map.Entry::getKey, 
			    		e -> deserializeLanguagePack(e.getKey(), e.getValue())));
		
		return deserializedLanguagePacks;
	}
}
