/*
 * Stand-in for the host program's menu of param OIDs (the host is not part of this project).
 */
package com.tallarix.gear.param;

public class OidMenu {

	private final String name;
	private int menuID;
	private int staticMenuID;
	private final ObjectID[] oids;
	private final int state;
	private final String rawLayoutData;

	/**
	 * @param legacyOids the integer OIDs of an older menu form; not kept
	 * @param state 0 hidden, 1 disabled, 2 shown
	 */
	public OidMenu(String name, int menuID, int staticMenuID, int[] legacyOids, ObjectID[] oids, int state, String rawLayoutData) {
		this.name = name;
		this.menuID = menuID;
		this.staticMenuID = staticMenuID;
		this.oids = oids;
		this.state = state;
		this.rawLayoutData = rawLayoutData;
	}

	public String getName() {
		return name;
	}

	public int getMenuID() {
		return menuID;
	}

	public void setMenuID(int menuID) {
		this.menuID = menuID;
	}

	public int getStaticMenuID() {
		return staticMenuID;
	}

	public void setStaticMenuID(int staticMenuID) {
		this.staticMenuID = staticMenuID;
	}

	public ObjectID[] getOids() {
		return oids;
	}

	public boolean isStateHidden() {
		return state == 0;
	}

	public boolean isStateDisabled() {
		return state == 1;
	}

	public String getRawLayoutData() {
		return rawLayoutData;
	}
}
