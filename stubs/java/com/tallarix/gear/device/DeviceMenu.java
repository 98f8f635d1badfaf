/*
 * Stand-in for the host program's device menu (the host is not part of this project): a named
 * group of OID menus, with menu ID 0 (status), 1 (config) or 2 (extra).
 */
package com.tallarix.gear.device;

import com.tallarix.gear.param.OidMenu;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceMenu implements Iterable<OidMenu> {

	private final String name;
	private final int menuID;
	private final List<OidMenu> menus = new CopyOnWriteArrayList<>();

	public DeviceMenu(String name, int menuID) {
		this.name = name;
		this.menuID = menuID;
	}

	public String getName() {
		return name;
	}

	public int getMenuID() {
		return menuID;
	}

	public int getMenuSize() {
		return menus.size();
	}

	public void addMenu(OidMenu menu) {
		menus.add(menu);
	}

	@Override
	public Iterator<OidMenu> iterator() {
		return menus.iterator();
	}
}
