/*
 * Builds a protobuf MenuGroup from a DeviceMenu, the reverse of the group deserializer. The name
 * is converted only when it is present, and each contained OidMenu is serialized under its static
 * menu ID, written as a decimal string key.
 */
package com.tallarix.gear.catena.device.menu.menugroup;

import catena.core.menu.MenuGroup;

import com.tallarix.gear.catena.device.language.PolyglotTextSerializer;
import com.tallarix.gear.catena.device.menu.MenuSerializer;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.OidMenu;

public class MenuGroupSerializer {
    private MenuGroupSerializer() {
        throw new IllegalStateException("Utility class");
    }

    public static MenuGroup serializeDeviceMenu(DeviceMenu menuGroup) {
        if (menuGroup == null) {
            return null;
        }

        MenuGroup.Builder protoBuilder = MenuGroup.newBuilder();

		if (menuGroup.getName() != null)
			protoBuilder.setName(PolyglotTextSerializer.serializePolyglotText(menuGroup.getName()));

        for (OidMenu menu : menuGroup) {
            // Keys are the static IDs, so if two menus share an ID, only the later one stays in
            // the map.
            protoBuilder.putMenus(String.valueOf(menu.getStaticMenuID()), MenuSerializer.serializeOidMenu(menu));
        }

        return protoBuilder.build();
    }    
}
