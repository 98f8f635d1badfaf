/*
 * Round-trips a two-locale map of language packs through LanguagePackSerializer and then
 * LanguagePackDeserializer, and checks that locale keys, pack names and display strings all
 * survive. The packs differ in size ("en" has two strings, "fr" one), so a mix-up between locales
 * would show in the compared maps.
 */
package com.tallarix.gear.catena.device.language;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.gear.dashlight.i18n.LanguagePack;

import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class LanguagePackSerializerTest {

	@Test
	@DisplayName("language packs round trip through LanguagePackSerializer and LanguagePackDeserializer")
	void languagePacksRoundTrip() {
		Map<String, LanguagePack> packs = Map.of(
				"en", new LanguagePack("en", "English", Map.of("gain", "Gain", "mute", "Mute")),
				"fr", new LanguagePack("fr", "Francais", Map.of("gain", "Gain FR")));

		Map<String, LanguagePack> back = LanguagePackDeserializer.deserializeLanguagePacks(
				LanguagePackSerializer.serializeLanguagePacks(packs));

		// Comparing key sets first makes a dropped or extra locale fail here, rather than as a
		// null dereference in the loop below.
		assertEquals(packs.keySet(), back.keySet());
		for (String locale : packs.keySet()) {
			assertEquals(packs.get(locale).getName(), back.get(locale).getName());
			assertEquals(packs.get(locale).getDisplayStrings(), back.get(locale).getDisplayStrings());
		}
	}
}
