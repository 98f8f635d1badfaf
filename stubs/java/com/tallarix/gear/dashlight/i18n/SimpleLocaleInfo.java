/*
 * Stand-in for the host program's plain locale info (the host is not part of this project): the
 * preferred language of the default locale info.
 */
package com.tallarix.gear.dashlight.i18n;

public class SimpleLocaleInfo implements IDeviceLocaleInfo {

	private final String preferredLanguage;

	public SimpleLocaleInfo() {
		this("en");
	}

	public SimpleLocaleInfo(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	@Override
	public String getPreferredLanguage() {
		return preferredLanguage;
	}
}
