/*
 * Tests WidgetHintUtils in both directions. getClientHints splits a host widget name such as
 * slider-vertical-nolabel into a baseWidgetKey entry plus w.* hints. getParamWidgetHint rebuilds
 * the host's widget int from a Catena Param's widget string and client hints. The expected ints
 * come from the host's own widgetFromString lookup, so the checks follow the host's widget table
 * and do not use literal numbers.
 */
package com.tallarix.gear.catena.widget;

import static org.junit.jupiter.api.Assertions.*;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class WidgetHintUtilsTest {

	private final WidgetHintUtils u = WidgetHintUtils.getInstance();

	/**
	 * Builds a Param from a type, a widget string and hints given as key, value pairs. An odd
	 * number of hints throws ArrayIndexOutOfBoundsException at hints[i + 1].
	 */
	private int in(ParamType type, String widget, String... hints) {
		Param.Builder p = Param.newBuilder().setType(type).setWidget(widget);
		for (int i = 0; i < hints.length; i += 2) {
			p.putClientHints(hints[i], hints[i + 1]);
		}
		return u.getParamWidgetHint(p.build());
	}

	private static int w(String name) {
		return com.tallarix.gear.param.Param.widgetFromString(name, 0);
	}

	@Test
	@DisplayName("Widget names become a base widget and client hints")
	void toClientHints() {
		String b = "baseWidgetKey";
		assertEquals(Map.of(b, "slider", "w.orientation", "vertical", "w.labelvisibility", "false"), u.getClientHints("slider-vertical-nolabel"));
		assertEquals(Map.of(b, "slider", "w.orientation", "horizontal"), u.getClientHints("slider-horizontal"));
		assertEquals(Map.of(b, "radio"), u.getClientHints("radio"));
		assertEquals(Map.of(b, "radio", "w.orientation", "vertical"), u.getClientHints("radio-vertical"));
		assertEquals(Map.of(b, "text"), u.getClientHints("text"));
		assertEquals(Map.of(b, "text", "w.readonly", "true"), u.getClientHints("text-display"));
		assertEquals(Map.of(b, "text", "w.multiline", "true"), u.getClientHints("multiline-text"));
		assertEquals(Map.of(b, "button", "w.prompt", "true"), u.getClientHints("button-prompt"));
		assertEquals(Map.of(b, "knob"), u.getClientHints("knob"));
		// An empty name still yields a base widget, "default", with no other hints.
		assertEquals(Map.of(b, "default"), u.getClientHints(""));
	}

	@Test
	@DisplayName("A widget and client hints become the host's widget")
	void fromClientHints() {
		assertEquals(w("slider-vertical-nolabel"), in(ParamType.INT32, "slider", "w.orientation", "vertical", "w.labelvisibility", "false"));
		assertEquals(w("slider-horizontal"), in(ParamType.FLOAT32, "slider"));
		// Horizontal orientation adds nothing to a radio, so it gives the plain radio widget, just
		// as getClientHints("radio") carries no orientation.
		assertEquals(w("radio"), in(ParamType.INT32, "radio", "w.orientation", "horizontal"));
		assertEquals(w("radio-vertical"), in(ParamType.INT32, "radio", "w.orientation", "vertical"));
		// When readonly and multiline are both set, the result is text-display, not
		// multiline-text.
		assertEquals(w("text-display"), in(ParamType.STRING, "text", "w.readonly", "true", "w.multiline", "true"));
		assertEquals(w("multiline-text"), in(ParamType.STRING, "text", "w.multiline", "true"));
		assertEquals(w("joystick-crosshair"), in(ParamType.INT32_ARRAY, "joystick", "w.absolute", "true", "w.crosshair", "true"));
		assertEquals(w("joystick-absolute"), in(ParamType.INT32_ARRAY, "joystick", "w.absolute", "true"));
		assertEquals(w("color-picker-popup"), in(ParamType.STRING, "COLOR_PICKER", "w.popup", "true"));
		// An empty widget with no hints maps to 0.
		assertEquals(0, in(ParamType.INT32, ""));
	}
}
