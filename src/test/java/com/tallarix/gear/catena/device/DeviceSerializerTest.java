/*
 * Builds one local Device by hand and checks the Catena Device message DeviceSerializer makes from
 * it, first with InsecureScopeValidator and then with a validator for one scope. Two params share
 * a range tied to external object 31, and a struct s holds an int x that is also put in the device
 * at top level. The checks cover the menu group and menu keys, which params are sent at top level,
 * that the shared range is sent once under "31" with only refs in the params, and that a scope
 * filters the params.
 */
package com.tallarix.gear.catena.device;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.catena.oauth.SimpleScopeValidator;
import com.tallarix.gear.catena.proxy.InsecureScopeValidator;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.*;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.param.structs.SubParamParent;

import java.util.Set;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DeviceSerializerTest {

	@Test
	@DisplayName("serializeDevice gives one Device with menus, readable top-level params and each shared constraint once")
	void serializeDevice() {
		Device d = new Device(1, null);
		ConstraintIntRange c = new ConstraintIntRange(0, 10, null, null, null);
		ExternalObject eo = new ExternalObject(OIDUtils.getFrom(31), 1);
		c.setExternalObject(eo);
		d.getParams().getExternalObjectTable().put(eo);
		d.putParam(new ParamInt(d, "A", OIDUtils.getFrom("a"), 1, 4, 0, new Number[] { 1 }, 0, c));
		d.putParam(new ParamInt(d, "B", OIDUtils.getFrom("b"), 1, 4, 0, new Number[] { 2 }, 0, c));
		ParamStruct s = new ParamStruct(d, "S", OIDUtils.getFrom("s"), 1, 10, 0, null);
		SubParamParent e = (SubParamParent) s.getValue(0, true);
		ParamInt x = new ParamInt(d, "X", e.createFullOid("x"), 1, 4, 0, new Number[] { 3 }, 0, null);
		e.putParam("x", x);
		d.putParam(s);
		// x is also put in the device at top level, but the message must not list it: it is only
		// sent as field x inside s.
		d.putParam(x);
		DeviceMenu m = new DeviceMenu("Config", 1);
		m.addMenu(new OidMenu("Main", 0, 1, null, new ObjectID[] { OIDUtils.getFrom("a") }, 2, null));
		d.setDeviceMenu(m);

		catena.core.device.Device msg = DeviceSerializer.getInstance().serializeDevice(d, InsecureScopeValidator.getInstance());

		// The group named "Config" is keyed "config", and its menu "1" lists a, the only OID
		// given.
		assertEquals(Set.of("config"), msg.getMenuGroupsMap().keySet());
		assertEquals(Set.of("a"), Set.copyOf(msg.getMenuGroupsOrThrow("config").getMenusOrThrow("1").getParamOidsList()));
		assertEquals(Set.of("a", "b", "s"), msg.getParamsMap().keySet());
		// x's value 3 is reached through s's struct value, where x is sent as a whole param.
		assertEquals(3, msg.getParamsOrThrow("s").getValue().getStructValue().getFieldsOrThrow("x").getParam().getValue().getInt32Value());
		// The shared range is sent once, under its external object OID, for both params.
		assertEquals(Set.of("31"), msg.getConstraintsMap().keySet());
		assertEquals(10, msg.getConstraintsOrThrow("31").getInt32Range().getMaxValue());
		// Both a and b carry only ref_oid "31", with no inline range body.
		for (String p : new String[] { "a", "b" }) {
			catena.core.constraint.Constraint ref = msg.getParamsOrThrow(p).getConstraint();
			assertEquals("31", ref.getRefOid());
			assertFalse(ref.hasInt32Range());
		}

		// Only b gets the scope property; a validator for "monitor" lets b through and drops a and
		// s, which have no scope property.
		d.locateParam("b").putConfigProperty("scope", "monitor");
		assertEquals(Set.of("b"), DeviceSerializer.getInstance().serializeDevice(d, SimpleScopeValidator.getFrom("monitor")).getParamsMap().keySet());
	}
}
