/*
 * Stand-in for the host program's locale manager (the host is not part of this project).
 */
package com.tallarix.gear.dashlight.i18n;

public class LocaleManager {

	private static final LocaleManager DEFAULT = new LocaleManager();

	private final IDeviceLocaleInfo defaultLocaleInfo = new SimpleLocaleInfo();

	public static LocaleManager getDefault() {
		return DEFAULT;
	}

	public IDeviceLocaleInfo getDefaultLocaleInfo() {
		return defaultLocaleInfo;
	}
}
