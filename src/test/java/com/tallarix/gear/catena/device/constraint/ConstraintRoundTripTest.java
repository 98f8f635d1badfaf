/*
 * Checks that each local constraint kind is serialized to a Catena constraint under its wire type
 * number and read back by ConstraintDeserializer with all fields kept; the float range goes
 * through ParamSerializer and ParamDeserializer, since its precision is taken from the param. A
 * second test checks sharing: a constraint tied to an external object goes to a
 * SharedConstraintCollector once under that OID and each call returns only a ref_oid, while a null
 * collector gives the body inline.
 */
package com.tallarix.gear.catena.device.constraint;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.catena.device.param.ParamDeserializer;
import com.tallarix.gear.catena.device.param.ParamSerializer;
import com.tallarix.gear.catena.proxy.InsecureScopeValidator;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ConstraintRoundTripTest {

	private final Device d = new Device(1, null);

	@SuppressWarnings("unchecked")
	private <T> T back(Constraint c, int wireType) {
		catena.core.constraint.Constraint s = ConstraintSerializer.serializeConstraint(c, null);
		assertEquals(wireType, s.getTypeValue());
		return (T) ConstraintDeserializer.deserializeConstraint(d, s);
	}

	@Test
	@DisplayName("Every constraint kind round trips under its wire type number (2, 4, 5, 6, 7, 8)")
	void everyKind() throws Exception {
		ConstraintIntRange ir = back(new ConstraintIntRange(0, 100, 10, 90, 5), 2);
		assertArrayEquals(new Number[] { 0, 100, 10, 90, 5 },
				new Number[] { ir.getMinval(), ir.getMaxval(), ir.getMinDisplay(), ir.getMaxDisplay(), ir.getStepSize() });
		// Equal display bounds (50, 50) come back as the range's own limits, 0 and 100.
		ConstraintIntRange same = back(new ConstraintIntRange(0, 100, 50, 50, null), 2);
		assertEquals(0, same.getMinDisplay());
		assertEquals(100, same.getMaxDisplay());

		// Precision is 3 on the param but 7 on the constraint.
		ParamFloat f = new ParamFloat(d, "F", OIDUtils.getFrom("f"), 1, 6, 0, new Number[] { 0.5f }, 3,
				new ConstraintFloatRange(0f, 1f, 0.1f, 0.9f, 0.05f, 7));
		catena.core.parameter.Param fp = ParamSerializer.serializeParam(f, null, InsecureScopeValidator.getInstance());
		assertEquals(4, fp.getConstraint().getTypeValue());
		ConstraintFloatRange fr = (ConstraintFloatRange) ParamDeserializer.deserializeParam(d, fp, f.getOid()).getConstraint();
		// The read-back constraint has the param's precision 3, not the constraint's 7.
		assertEquals(3, fr.getRealPrecision());
		assertArrayEquals(new Number[] { 0f, 1f, 0.1f, 0.9f, 0.05f },
				new Number[] { fr.getMinval(), fr.getMaxval(), fr.getMinDisplay(), fr.getMaxDisplay(), fr.getStepSize() });

		// Int choices keep order, values and names; entry 1 is 2 "Two".
		ConstraintIntChoice ic = back(new ConstraintIntChoice(new NamedChoice[] { new NamedChoice(1, "One"), new NamedChoice(2, "Two") }), 5);
		assertEquals(2, ic.getChoices()[1].getValue());
		assertEquals("Two", ic.getChoices()[1].getName());

		ConstraintStringChoice sc = back(new ConstraintStringChoice(new String[] { "a", "b" }), 6);
		assertArrayEquals(new String[] { "a", "b" }, sc.getChoices());

		ConstraintStringStringChoice ssc = back(new ConstraintStringStringChoice(
				new NamedChoice[] { new NamedChoice("x", "Ex"), new NamedChoice("y", "Why") }, true), 7);
		assertTrue(ssc.isStrict());
		assertEquals("y", ssc.getChoices()[1].getValueString());
		assertEquals("Why", ssc.getChoices()[1].getName());

		// Severities 0 to 4 each come back as given, along with bit number and message.
		Alarm[] alarms = { new Alarm(0, 0, "info"), new Alarm(3, 1, "warn"), new Alarm(4, 2, "severe"),
				new Alarm(6, 3, "unknown"), new Alarm(9, 4, "refused") };
		AlarmTable at = back(new AlarmTable(alarms), 8);
		for (int i = 0; i < alarms.length; i++) {
			Alarm a = at.getEntries()[i];
			assertEquals(alarms[i].getBitno(), a.getBitno());
			assertEquals(alarms[i].getSeverity(), a.getSeverity());
			assertEquals(alarms[i].getMessage(), a.getMessage());
		}
		// Severity 7, outside 0 to 4, comes back as 3.
		AlarmTable odd = back(new AlarmTable(new Alarm[] { new Alarm(1, 7, "odd") }), 8);
		assertEquals(3, odd.getEntries()[0].getSeverity());
	}

	@Test
	@DisplayName("A shared constraint goes once to the collector, callers get ref_oid only; without a collector it is inline")
	void sharedConstraint() {
		ConstraintIntChoice c = new ConstraintIntChoice(new NamedChoice[] { new NamedChoice(1, "One") });
		c.setExternalObject(new ExternalObject(OIDUtils.getFrom(31), 1));
		Map<String, catena.core.constraint.Constraint> sent = new HashMap<>();
		// Kept in an array so the anonymous collector can add to it.
		int[] adds = { 0 };
		SharedConstraintCollector collector = new SharedConstraintCollector() {
			public boolean containsConstraint(String ref) {
				return sent.containsKey(ref);
			}

			public void addSerializedConstraint(String ref, catena.core.constraint.Constraint body) {
				adds[0]++;
				sent.put(ref, body);
			}
		};

		// The first call finds "31" absent and adds the body; the second finds it through
		// containsConstraint, so both calls return only the ref.
		for (int i = 0; i < 2; i++) {
			catena.core.constraint.Constraint ref = ConstraintSerializer.serializeConstraint(c, collector);
			assertEquals("31", ref.getRefOid());
			assertFalse(ref.hasInt32Choice());
		}
		// Two calls, one body added.
		assertEquals(1, adds[0]);
		assertEquals(5, sent.get("31").getTypeValue());
		assertEquals(1, sent.get("31").getInt32Choice().getChoices(0).getValue());

		// With no collector the same constraint is sent whole, without ref_oid.
		catena.core.constraint.Constraint inline = ConstraintSerializer.serializeConstraint(c, null);
		assertFalse(inline.hasRefOid());
		assertEquals(5, inline.getTypeValue());
		assertEquals(1, inline.getInt32Choice().getChoicesCount());
	}
}
