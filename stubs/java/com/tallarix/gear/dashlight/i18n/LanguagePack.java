/*
 * Stand-in for the host program's language pack (the host is not part of this project): the
 * display strings of one language by key.
 */
package com.tallarix.gear.dashlight.i18n;

import java.util.Map;

public class LanguagePack {

	private final String name;
	private final Map<String, String> displayStrings;

	/**
	 * @param locale the language of the pack; the caller keeps packs by it
	 */
	public LanguagePack(String locale, String name, Map<String, String> displayStrings) {
		this.name = name;
		this.displayStrings = displayStrings;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getDisplayStrings() {
		return displayStrings;
	}
}
