/*
 * Checks that CatenaUtils maps the host's int param type codes to Catena wire ParamType values and
 * back.
 */
package com.tallarix.gear.catena.util;

import static catena.core.parameter.ParamType.*;
import static org.junit.jupiter.api.Assertions.*;

import catena.core.parameter.ParamType;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class CatenaUtilsTest {

	@Test
	@DisplayName("Param types map both ways; 2 and 12 come back as 4 and 14; unknown gives UNRECOGNIZED and -1")
	void paramTypes() {
		// host[i] and wire[i] form a pair that must map both ways, so the two arrays must keep the
		// same length and order.
		int[] host = { 4, 6, 7, 10, 14, 16, 17, 18, 26 };
		ParamType[] wire = { INT32, FLOAT32, STRING, STRUCT, INT32_ARRAY, FLOAT32_ARRAY, STRING_ARRAY, BINARY, STRUCT_ARRAY };
		for (int i = 0; i < host.length; i++) {
			assertEquals(wire[i], CatenaUtils.convertToCatenaParamType(host[i]));
			assertEquals(host[i], CatenaUtils.convertToOgpParamType(wire[i]));
		}
		// The codes 2 and 12 map one way only. They become INT32 and INT32_ARRAY, which map back
		// to 4 and 14, so they stay out of the pair arrays.
		assertEquals(INT32, CatenaUtils.convertToCatenaParamType(2));
		assertEquals(INT32_ARRAY, CatenaUtils.convertToCatenaParamType(12));
		assertEquals(UNRECOGNIZED, CatenaUtils.convertToCatenaParamType(99));
		assertEquals(-1, CatenaUtils.convertToOgpParamType(UNRECOGNIZED));
	}
}
