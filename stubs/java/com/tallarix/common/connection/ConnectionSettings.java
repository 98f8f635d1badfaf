/*
 * Stand-in for the host program's connection settings (the host is not part of this project).
 * Written from this plug-in's calls: named string settings.
 */
package com.tallarix.common.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionSettings {

	private final Map<String, String> settings = new ConcurrentHashMap<>();

	public String getSetting(String name) {
		return settings.get(name);
	}

	public boolean hasSetting(String name) {
		return settings.containsKey(name);
	}

	public void setSetting(String name, String value) {
		settings.put(name, value);
	}
}
