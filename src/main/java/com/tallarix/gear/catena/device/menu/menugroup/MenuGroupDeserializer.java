/*
 * Converts a protobuf MenuGroup into a DeviceMenu. The group id string picks a fixed numeric menu
 * ID, and the group name is resolved to display text in the locale's preferred language. Each
 * entry of the group's menus map is then passed to MenuDeserializer, with the new DeviceMenu as
 * the parent. A child's static menu ID is taken from its map key when that key is numeric.
 */
package com.tallarix.gear.catena.device.menu.menugroup;

import catena.core.menu.Menu;
import catena.core.menu.MenuGroup;

import com.tallarix.gear.catena.device.language.PolyglotTextDeserializer;
import com.tallarix.gear.catena.device.menu.MenuDeserializer;
import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.PolyglotText;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.OidMenu;

import java.util.Map;

public class MenuGroupDeserializer {
    private MenuGroupDeserializer() {
        throw new IllegalStateException("Utility class");
    }

    // Maps the group id to a menu ID, -1 if the id is not known.
    private static int getMenuID(String id, MenuGroup protoGroup) {
        // Only these three ids map to numbers, and the match is case-sensitive: "extra" gives 2,
        // while "Extra" or any other id gives -1.
        switch (id) {
            case "status":  return 0;
            case "config":  return 1;
            case "extra":   return 2;
            default:        return -1;
        }
    }
    
    public static DeviceMenu deserializeDeviceMenu(String id, MenuGroup protoGroup, IDeviceLocaleInfo localeInfo) {
        if (protoGroup == null) {
            return null;
        }

		final PolyglotText menuName = PolyglotTextDeserializer.deserializePolyglotText(protoGroup.getName(), localeInfo);
        String language = localeInfo.getPreferredLanguage();

        // The name is turned into a single preferred-language string here, so the DeviceMenu keeps
        // that string rather than the multilingual text.
        DeviceMenu deviceMenu = new DeviceMenu(menuName.getDisplayString(language), getMenuID(id, protoGroup));
        if (protoGroup.getMenusCount() > 0) {
            
            for (Map.Entry<String, Menu> entry : protoGroup.getMenusMap().entrySet()) {
                OidMenu oidMenu = MenuDeserializer.deserializeMenu(deviceMenu, entry.getValue(), localeInfo);
                // Menus that MenuDeserializer returns as null are skipped and never added to the
                // group.
                if (oidMenu != null) {
                    // Get the static ID of the menu using the map string.
                    try {
                        // A key such as "12" sets static ID 12. A key such as "abc" throws
                        // NumberFormatException, which is caught, so the menu is still added with
                        // the static ID it already had.
                        oidMenu.setStaticMenuID(Integer.parseInt(entry.getKey()));
                    } catch (NumberFormatException e) { }
                    deviceMenu.addMenu(oidMenu);
                }
            }
            return deviceMenu;
            
        } else {
            return deviceMenu;
        }
    }
}
