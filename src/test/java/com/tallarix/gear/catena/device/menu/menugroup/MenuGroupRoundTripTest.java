/*
 * Builds a DeviceMenu holding three OidMenus, serializes it with MenuGroupSerializer, reads it
 * back with MenuGroupDeserializer and checks each menu by its static menu ID. The menus differ in
 * their state argument, OID list and layout text, so each assertion pins one field of the round
 * trip.
 */
package com.tallarix.gear.catena.device.menu.menugroup;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class MenuGroupRoundTripTest {

	@Test
	@DisplayName("A menu group round trips: name, static menu IDs, OIDs in order, hidden/disabled state, layout hint")
	void menuGroupRoundTrip() {
		DeviceMenu m = new DeviceMenu("Extra", 2);
		// The OIDs are deliberately out of sorted order, so the array comparison below shows the
		// order is kept rather than rebuilt.
		ObjectID[] oids = { OIDUtils.getFrom("z"), OIDUtils.getFrom("a"), OIDUtils.getFrom("m/n") };
		m.addMenu(new OidMenu("Main", 0, 7, null, oids, 2, "<layout/>"));
		m.addMenu(new OidMenu("Hidden", 0, 9, null, new ObjectID[0], 0, null));
		m.addMenu(new OidMenu("Off", 0, 12, null, new ObjectID[0], 1, null));

		DeviceMenu back = MenuGroupDeserializer.deserializeDeviceMenu("extra",
				MenuGroupSerializer.serializeDeviceMenu(m), new Device(1, null).getLocaleInfo());

		assertEquals("Extra", back.getName());
		assertEquals(2, back.getMenuID());
		// Menus are indexed by static menu ID, so the test does not depend on the order in which
		// forEach yields them.
		Map<Integer, OidMenu> byId = new HashMap<>();
		back.forEach(menu -> byId.put(menu.getStaticMenuID(), menu));
		assertEquals(3, byId.size());
		OidMenu main = byId.get(7);
		assertEquals("Main", main.getName());
		assertArrayEquals(oids, main.getOids());
		// The assertions pair the last int argument with state: 2 gives neither hidden nor
		// disabled, 0 gives hidden only, and 1 gives disabled.
		assertFalse(main.isStateHidden() || main.isStateDisabled());
		assertEquals("<layout/>", main.getRawLayoutData());
		assertTrue(byId.get(9).isStateHidden());
		assertFalse(byId.get(9).isStateDisabled());
		assertTrue(byId.get(12).isStateDisabled());
		assertNull(byId.get(12).getRawLayoutData());
	}
}
