/*
 * Stand-in for the host program's device locale info (the host is not part of this project): a
 * preferred language and the device's language packs by locale.
 */
package com.tallarix.gear.dashlight.i18n;

import java.util.Map;

public class MutableDeviceLocaleInfo extends SimpleLocaleInfo {

	private final Map<String, LanguagePack> languagePacks;

	public MutableDeviceLocaleInfo(String preferredLanguage, Map<String, LanguagePack> languagePacks) {
		super(preferredLanguage);
		this.languagePacks = languagePacks;
	}

	public Map<String, LanguagePack> getLanguagePacks() {
		return languagePacks;
	}
}
