/*
 * Stand-in for the host program's locale info (the host is not part of this project).
 */
package com.tallarix.gear.dashlight.i18n;

public interface IDeviceLocaleInfo {

	String getPreferredLanguage();
}
