/*
 * Builds a Catena protobuf Menu from an OidMenu. It copies the name, the hidden and disabled
 * flags, the "Raw Layout Data" hint and the parameter OIDs, which MenuDeserializer reads back.
 * Command OIDs are left empty.
 */
package com.tallarix.gear.catena.device.menu;

import catena.core.menu.Menu;

import com.tallarix.gear.catena.device.language.PolyglotTextSerializer;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;

/**
 * Serializes menus to the Catena protobuf interface.
 * 
 */
public class MenuSerializer {
	
	private MenuSerializer() {
		// Utility class
		throw new IllegalStateException("Utility class");
	}

	public static Menu serializeOidMenu(OidMenu oidMenu) {
		
		if (oidMenu == null) {
			return null;
		}
		
		Menu.Builder menuBuilder = Menu.newBuilder();
		
		// A null name leaves the protobuf name unset; otherwise PolyglotTextSerializer converts
		// it.
		if (oidMenu.getName() != null)
			menuBuilder.setName(PolyglotTextSerializer.serializePolyglotText(oidMenu.getName()));
		// Both flags are written separately, but on reading, disabled wins over hidden.
		menuBuilder.setHidden(oidMenu.isStateHidden());
		menuBuilder.setDisabled(oidMenu.isStateDisabled());
		
		serializeClientHintsMap(oidMenu, menuBuilder);
		serializeParamOids(oidMenu, menuBuilder);
		serializeCommandOids(oidMenu, menuBuilder);
		
		return menuBuilder.build();
	}

	protected static void serializeClientHintsMap(OidMenu oidMenu, Menu.Builder menuBuilder) {
		if (oidMenu != null && menuBuilder != null && oidMenu.getRawLayoutData() != null ) {
			// The key must match the one MenuDeserializer reads, or layout data is lost on the
			// round trip.
			menuBuilder.putClientHints("Raw Layout Data", oidMenu.getRawLayoutData());
		}
	}

	protected static void serializeParamOids(OidMenu oidMenu, Menu.Builder menuBuilder) {
		if (oidMenu != null && menuBuilder != null) {
			// getOids must be non-null, or the loop throws NullPointerException. Each OID is
			// written with toString and parsed back with OIDUtils.getFrom.
			for (ObjectID oid : oidMenu.getOids()) {
				menuBuilder.addParamOids(oid.toString());
			}
		}
	}
	
	protected static void serializeCommandOids(OidMenu oidMenu, Menu.Builder menuBuilder) {
		// Command OIDs are not backed by any representation in OidMenu yet
		
	}

}
