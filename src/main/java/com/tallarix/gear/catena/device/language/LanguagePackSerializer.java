/*
 * Converts dashlight LanguagePack objects into Catena protobuf packs, copying the name and the
 * word map. The locale is kept only as the key of the outer map.
 */
package com.tallarix.gear.catena.device.language;

import catena.core.language.LanguagePack;
import catena.core.language.LanguagePacks;

import java.util.Map;
import java.util.stream.Collectors;

public class LanguagePackSerializer {

	private LanguagePackSerializer() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * A null pack maps to null; the pack's own locale is not written, because the protobuf pack
	 * has no field for it here.
	 */
	public static LanguagePack serializeLanguagePack(com.tallarix.gear.dashlight.i18n.LanguagePack languagePack) {
		if (languagePack == null) {
			return null;
		}
		LanguagePack.Builder languagePackBuilder = LanguagePack.newBuilder();
		languagePackBuilder.setName(languagePack.getName());
		languagePackBuilder.putAllWords(languagePack.getDisplayStrings());
		return languagePackBuilder.build();
	}
	
	public static LanguagePacks serializeLanguagePacks(
			Map<String, com.tallarix.gear.dashlight.i18n.LanguagePack> languagePacks) {
		
		// A null map gives null instead of an empty LanguagePacks message.
		if (languagePacks == null) {
			return null;
		}
		
		LanguagePacks.Builder languagePacksBuilder = LanguagePacks.newBuilder();
		
		// A null pack value in the input would reach Collectors.toMap as a null value, which
		// throws NullPointerException.
		Map<String, LanguagePack> catenaLanguagePacks
			= languagePacks.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, 
						e -> serializeLanguagePack(e.getValue())));
		
		languagePacksBuilder.putAllPacks(catenaLanguagePacks);
		
		return languagePacksBuilder.build();
	}
}
