/*
 * Builds an OidMenu from a Catena protobuf Menu. The caller's DeviceMenu supplies the numeric ID
 * and size, and localeInfo picks which display name is used. State, parameter OIDs and the "Raw
 * Layout Data" client hint each come from their own helper. MenuSerializer writes the same fields
 * and hint key back.
 */
package com.tallarix.gear.catena.device.menu;

import catena.core.menu.Menu;

import com.tallarix.gear.catena.device.language.PolyglotTextDeserializer;
import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.PolyglotText;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;

import java.util.Map;

/**
 * Deserializes menus from the Catena protobuf interface.
 *
 */
public class MenuDeserializer {

	private MenuDeserializer() {
		// Utility class
		throw new IllegalStateException("Utility class");
	}

	/**
	 * localeInfo must be non-null, because its preferred language is read unconditionally; a null
	 * protoMenu returns null before that.
	 */
	public static OidMenu deserializeMenu(DeviceMenu menu, Menu protoMenu, IDeviceLocaleInfo localeInfo) {
		
		if (protoMenu == null) {
			return null;
		}
		
		int menuID = menu.getMenuID();
		
		int state = deserializeMenuState(protoMenu);
		ObjectID[] oids = deserializeMenuParamOids(protoMenu);
		deserializeMenuCommandOids(protoMenu);
		String rawLayoutData = deserializeMenuClientHints(protoMenu);
		
		PolyglotText menuName = 
				PolyglotTextDeserializer.deserializePolyglotText(protoMenu.getName(), localeInfo);
		
		String language = localeInfo.getPreferredLanguage();
		
		OidMenu oidMenu = new OidMenu(
				menuName.getDisplayString(language),
				0,
				0,
				null,
				oids,
				state,
				rawLayoutData);
		
		// The ID packs the device menu ID above an 8-bit size, e.g. menuID 3 and size 2 give (3 <<
		// 8) | 2 = 770. A size above 255 would spill into the ID bits.
		if (oidMenu.getMenuID() == 0) {
			// Derive the menu ID from the device menu ID and menu size
			oidMenu.setMenuID((menuID << 8) | menu.getMenuSize());
		}
		
		// The static menu ID falls back to the menu ID just set, so both are non-zero whenever the
		// derived ID is.
		if (oidMenu.getStaticMenuID() == 0) {
			// Use the menu ID as the static menu ID
			oidMenu.setStaticMenuID(oidMenu.getMenuID());
		}
		
		return oidMenu;
	}

	/**
	 * Disabled is checked first, so a menu flagged both disabled and hidden gets state 1. With
	 * neither flag set it keeps state 2.
	 */
	protected static int deserializeMenuState(Menu protoMenu) {
		int state = 2;
		if (protoMenu.getDisabled())
			state = 1; // disabled
		else {
			if (protoMenu.getHidden())
				state = 0; // hidden
		}
		return state;
	}

	protected static ObjectID[] deserializeMenuParamOids(Menu protoMenu) {
		// OIDs keep the protobuf list order, and an empty list gives a zero-length array.
		ObjectID[] oids = new ObjectID[protoMenu.getParamOidsCount()];
		for (int i = 0; i < oids.length; ++i) {
			oids[i] = OIDUtils.getFrom(protoMenu.getParamOids(i));
		}
		return oids;
	}
	
	protected static void deserializeMenuCommandOids(Menu protoMenu) {
		// Command OIDs are not backed by any representation in OidMenu yet
	}
	
	/**
	 * Returns null when the "Raw Layout Data" hint is absent.
	 */
	protected static String deserializeMenuClientHints(Menu protoMenu) {
		
		String rawLayoutData = null;
		
		Map<String, String> clientHintMap = protoMenu.getClientHintsMap();
		if (clientHintMap != null) {
			rawLayoutData = clientHintMap.get("Raw Layout Data");
		}
		
		return rawLayoutData;
	}
}
