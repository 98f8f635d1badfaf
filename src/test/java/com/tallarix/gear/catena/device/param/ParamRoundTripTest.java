/*
 * Checks that ParamSerializer and ParamDeserializer rebuild params of each kind (scalars, arrays,
 * strings, binaries, structs and struct arrays), and that ParamEmptyDeserializer reads a
 * hand-built protobuf. The helper out turns a param into its wire form, and back deserializes that
 * form under the param's own OID against one shared Device. The helper field digs a field param
 * out of a rebuilt struct element. Each test builds params with the same constructor shape, then
 * compares name, access, type code, value and kind-specific settings on the rebuilt copy.
 */
package com.tallarix.gear.catena.device.param;

import static org.junit.jupiter.api.Assertions.*;

import catena.core.language.PolyglotText;
import catena.core.parameter.ParamType;
import catena.core.parameter.StructField;
import catena.core.parameter.StructList;

import com.tallarix.gear.catena.proxy.InsecureScopeValidator;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.*;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.param.structs.SubParamParent;

import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ParamRoundTripTest {

	private final Device d = new Device(1, null);

	private catena.core.parameter.Param out(Param<?> p) {
		// Every param in this class is serialized with a null second argument and the
		// InsecureScopeValidator instance, so all tests go through the same path.
		return ParamSerializer.serializeParam(p, null, InsecureScopeValidator.getInstance());
	}

	private Param<?> back(Param<?> p) throws Exception {
		// Passing the original OID lets the copy be checked by OID, as the struct test does when
		// it expects the field at "st/x".
		return ParamDeserializer.deserializeParam(d, out(p), p.getOid());
	}

	private static Param<?> field(Param<?> struct, int element, String subOid) {
		// Casts the struct's value at the given element to SubParamParent and returns the param of
		// its subOid field, passing false where the building code passes true.
		return ((SubParamParent) ((ParamStruct) struct).getValue(element)).getSubParam(subOid, false).getParam();
	}

	@Test
	@DisplayName("ParamEmptyDeserializer gives a ParamEmpty with name, access, type and widget")
	void paramEmpty() {
		// Builds the protobuf directly, with names in two locales, a read-only flag, a widget and
		// an orientation client hint, so each can be checked below.
		catena.core.parameter.Param proto = catena.core.parameter.Param.newBuilder().setType(ParamType.STRING)
				.setName(PolyglotText.newBuilder().putDisplayStrings("fr", "Nom").putDisplayStrings("en", "Name"))
				.setReadOnly(true).setWidget("radio").putClientHints("w.orientation", "vertical").build();

		ParamEmpty p = new ParamEmptyDeserializer().deserializeParam(d, proto, OIDUtils.getFrom("e"), null);

		// Of the "fr" and "en" display strings, the English one is what getName returns here.
		assertEquals("Name", p.getName());
		assertEquals("e", p.getOid().toString());
		assertTrue(p.isReadOnly());
		assertEquals(7, p.getType());
		// The widget and the w.orientation hint are joined with a hyphen: "radio" and "vertical"
		// give "radio-vertical".
		assertEquals("radio-vertical", p.getWidgetHintString());
	}

	@Test
	@DisplayName("Int, float, string, their arrays and binary round trip with type, value, precision and max length; a linked copy keeps its own OID")
	void scalarsArraysAndBinary() throws Exception {
		// The access argument 0 here comes back as read-only, while the 1 used for the later
		// params does not.
		ParamInt i = new ParamInt(d, "Gain", OIDUtils.getFrom("i"), 0, 4, 0, new Number[] { 5 }, 0, null);
		Param<?> ib = back(i);
		assertEquals("Gain", ib.getName());
		assertTrue(ib.isReadOnly());
		assertEquals(4, ib.getType());
		assertArrayEquals(new Number[] { 5 }, ib.getValue());
		// The linked copy is serialized under its own OID, and "lk" is the only entry in its alias
		// list.
		assertEquals(List.of("lk"), out(i.createLinkedCopy(d, OIDUtils.getFrom("lk"), 4, false)).getOidAliasesList());

		Param<?> fb = back(new ParamFloat(d, "F", OIDUtils.getFrom("f"), 1, 6, 0, new Number[] { 1.25f }, 2, null));
		assertFalse(fb.isReadOnly());
		assertEquals(6, fb.getType());
		assertArrayEquals(new Number[] { 1.25f }, fb.getValue());
		// The precision of 2 passed to the constructor survives as the precision field value.
		assertEquals(2, ((ParamFloat) fb).getPrecisionFieldValue());

		ParamString sb = (ParamString) back(new ParamString(d, "S", OIDUtils.getFrom("s"), 1, 7, 0, new String[] { "abc" }, 16, 0, null));
		assertEquals(7, sb.getType());
		assertArrayEquals(new String[] { "abc" }, sb.getValue());
		// The max length of 16 is carried over on its own; the value itself is only three
		// characters long.
		assertEquals(16, sb.getMaxLength());

		// Array values keep their order, and the middle value is the largest, so a sorted copy
		// would fail.
		Param<?> iab = back(new ParamInt(d, "IA", OIDUtils.getFrom("ia"), 1, 14, 0, new Number[] { 3, 8, 5 }, 0, null));
		assertEquals(14, iab.getType());
		assertArrayEquals(new Number[] { 3, 8, 5 }, iab.getValue());
		Param<?> fab = back(new ParamFloat(d, "FA", OIDUtils.getFrom("fa"), 1, 16, 0, new Number[] { 0.5f, 1.5f }, 1, null));
		assertEquals(16, fab.getType());
		assertArrayEquals(new Number[] { 0.5f, 1.5f }, fab.getValue());
		Param<?> sab = back(new ParamString(d, "SA", OIDUtils.getFrom("sa"), 1, 17, 0, new String[] { "x", "y" }, 8, 0, null));
		assertEquals(17, sab.getType());
		assertArrayEquals(new String[] { "x", "y" }, sab.getValue());

		// Binary values are documented as not implemented both ways: only the kind comes back.
		Param<?> bb = back(new ParamBinary(d, "B", OIDUtils.getFrom("b"), 1, 18, 0, new Byte[] { 1, 2 }));
		assertInstanceOf(ParamBinary.class, bb);
		assertEquals(18, bb.getType());
		assertNull(bb.getValue());
	}

	@Test
	@DisplayName("A struct round trips with its fields and their values")
	void struct() throws Exception {
		ParamStruct s = new ParamStruct(d, "S", OIDUtils.getFrom("st"), 1, 10, 0, null);
		SubParamParent e = (SubParamParent) s.getValue(0, true);
		// Field OIDs are made from the element with createFullOid, so field x of struct st is
		// "st/x", which the rebuilt copy must reproduce.
		e.putParam("x", new ParamInt(d, "X", e.createFullOid("x"), 1, 4, 0, new Number[] { 7 }, 0, null));
		e.putParam("y", new ParamString(d, "Y", e.createFullOid("y"), 1, 7, 0, new String[] { "hi" }, 8, 0, null));

		Param<?> sb = back(s);

		assertEquals(10, sb.getType());
		assertEquals("st/x", field(sb, 0, "x").getOid().toString());
		assertArrayEquals(new Number[] { 7 }, field(sb, 0, "x").getValue());
		assertArrayEquals(new String[] { "hi" }, field(sb, 0, "y").getValue());
	}

	@Test
	@DisplayName("A struct array: later elements carry values only and get fields made like the first element's")
	void structArray() throws Exception {
		ParamStruct s = new ParamStruct(d, "SA", OIDUtils.getFrom("sa"), 1, 26, 0, null);
		SubParamParent e0 = (SubParamParent) s.getValue(0, true);
		e0.putParam("x", new ParamInt(d, "X", e0.createFullOid("x"), 1, 4, 0, new Number[] { 1 }, 0, null));
		SubParamParent e1 = (SubParamParent) s.getValue(1, true);
		// Element 1 gets its x field from getSubParam with true rather than putParam, and only its
		// value is set afterward.
		e1.getSubParam("x", true).getParam().setValue(d, new Number[] { 2 }, Param.UpdateType.Init);

		// On the wire, element 0's field carries a full param while element 1's carries a value
		// only, so the deserializer has to rebuild element 1's field from element 0's.
		StructList wire = out(s).getValue().getStructArrayValues();
		assertTrue(wire.getStructValues(0).getFieldsOrThrow("x").hasParam());
		StructField later = wire.getStructValues(1).getFieldsOrThrow("x");
		assertTrue(later.hasValue() && !later.hasParam());

		Param<?> sb = back(s);
		assertEquals(26, sb.getType());
		assertArrayEquals(new Number[] { 1 }, field(sb, 0, "x").getValue());
		assertArrayEquals(new Number[] { 2 }, field(sb, 1, "x").getValue());
		// Element 1 sent no param, so the type code 4 on its field can only come from element 0's
		// definition.
		assertEquals(4, field(sb, 1, "x").getType());
	}
}
