/*
 * Stand-in for the host program's text in several languages (the host is not part of this
 * project).
 */
package com.tallarix.gear.dashlight.i18n;

import java.util.Map;

public class PolyglotText {

	private final Map<String, String> displayStrings;
	private final IDeviceLocaleInfo localeInfo;

	public PolyglotText(Map<String, String> displayStrings, IDeviceLocaleInfo localeInfo) {
		this.displayStrings = displayStrings;
		this.localeInfo = localeInfo;
	}

	public Map<String, String> getDisplayStrings() {
		return displayStrings;
	}

	/**
	 * The string in the locale info's preferred language.
	 */
	public String getDisplayString() {
		return getDisplayString(localeInfo == null ? null : localeInfo.getPreferredLanguage());
	}

	/**
	 * The string in the given language; when it has none, the first string there is, or null.
	 */
	public String getDisplayString(String language) {
		String text = displayStrings.get(language);
		if (text == null && !displayStrings.isEmpty()) {
			text = displayStrings.values().iterator().next();
		}
		return text;
	}

	@Override
	public String toString() {
		return getDisplayString();
	}
}
