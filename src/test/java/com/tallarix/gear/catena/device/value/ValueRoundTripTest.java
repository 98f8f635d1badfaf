/*
 * Checks ValueSerializer and ValueDeserializer on bare Java values, and
 * ValueDeserializer.applyValue on params. Bare values come back by their Java kind. applyValue
 * writes a PushValue, or an index and a Value, into a param and picks one element or the whole
 * value from the index and from whether the param holds an array.
 */
package com.tallarix.gear.catena.device.value;

import static org.junit.jupiter.api.Assertions.*;

import catena.core.device.PushUpdates.PushValue;
import catena.core.parameter.Int32List;
import catena.core.parameter.StringList;
import catena.core.parameter.Value;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ValueRoundTripTest {

	@Test
	@DisplayName("Bare values round trip by their Java kind: int, float, string and their arrays")
	void bareValues() {
		assertEquals(5, ValueDeserializer.deserializeValue(ValueSerializer.serializeValue(5)));
		// A double 2.5 comes back as the float 2.5f.
		assertEquals(2.5f, ValueDeserializer.deserializeValue(ValueSerializer.serializeValue(2.5)));
		assertEquals("s", ValueDeserializer.deserializeValue(ValueSerializer.serializeValue("s")));
		assertArrayEquals(new Number[] { 1, 2 },
				(Number[]) ValueDeserializer.deserializeValue(ValueSerializer.serializeValue(new Number[] { 1, 2 })));
		// A mixed array of an int and a float comes back as floats, so {1, 2.5f} gives {1f, 2.5f},
		// while the all-int array above stays ints.
		assertArrayEquals(new Number[] { 1f, 2.5f },
				(Number[]) ValueDeserializer.deserializeValue(ValueSerializer.serializeValue(new Number[] { 1, 2.5f })));
		assertArrayEquals(new String[] { "a", "b" },
				(String[]) ValueDeserializer.deserializeValue(ValueSerializer.serializeValue(new String[] { "a", "b" })));
		assertNull(ValueSerializer.serializeValue(null));
	}

	@Test
	@DisplayName("applyValue: an element by index, index past the end takes element 0, -1 and scalars take the whole value")
	void applyValue() throws Exception {
		Device d = new Device(1, null);
		ParamInt ia = new ParamInt(d, "IA", OIDUtils.getFrom("ia"), 1, 14, 0, new Number[] { 0, 0, 0 }, 0, null);
		Value ints = Value.newBuilder().setInt32ArrayValues(Int32List.newBuilder().addInts(3).addInts(8).addInts(5)).build();
		// Index 1 with a three-int array takes element 1 of the sent array, so only 8 lands, at
		// index 1: {0, 0, 0} becomes {0, 8, 0}.
		ValueDeserializer.applyValue(ia, PushValue.newBuilder().setElementIndex(1).setValue(ints).build());
		assertArrayEquals(new Number[] { 0, 8, 0 }, ia.getValue());
		// The overload with an explicit index and a scalar Value writes 9 at index 2, leaving the
		// 8 from the previous step.
		ValueDeserializer.applyValue(ia, 2, Value.newBuilder().setInt32Value(9).build());
		assertArrayEquals(new Number[] { 0, 8, 9 }, ia.getValue());

		ParamString sa = new ParamString(d, "SA", OIDUtils.getFrom("sa"), 1, 17, 0, new String[] { "a" }, 8, 0, null);
		Value strings = Value.newBuilder().setStringArrayValues(StringList.newBuilder().addStrings("x").addStrings("y")).build();
		// Index -1 replaces the whole array, so the one-element array grows to {"x", "y"}.
		ValueDeserializer.applyValue(sa, PushValue.newBuilder().setElementIndex(-1).setValue(strings).build());
		assertArrayEquals(new String[] { "x", "y" }, sa.getValue());

		ParamInt i = new ParamInt(d, "I", OIDUtils.getFrom("i"), 1, 4, 0, new Number[] { 1 }, 0, null);
		// On a scalar param, index 2 is past the end, so the scalar 42 becomes the whole value.
		ValueDeserializer.applyValue(i, PushValue.newBuilder().setElementIndex(2).setValue(Value.newBuilder().setInt32Value(42)).build());
		assertArrayEquals(new Number[] { 42 }, i.getValue());
	}
}
