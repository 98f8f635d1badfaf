/*
 * Tests the command path on its own, with no server: CommandSerializer turns a Command's argument
 * map into one Catena Value, and CommandResponseHandler, used as the observer of a reply stream,
 * passes each response, failure or stream error to the listener held by that Command.
 */
package com.tallarix.gear.catena.command;

import static org.junit.jupiter.api.Assertions.*;

import catena.core.language.PolyglotText;
import catena.core.parameter.CommandResponse;
import catena.core.parameter.StructField;
import catena.core.parameter.Value;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.cmd.Command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class CommandTest {
	/**
	 * Owner of the commands built here; no params are needed, since only arguments and replies are
	 * checked.
	 */
	final Device device = new Device(1, null);

	Value args(Map<String, Object> arguments) {
		return CommandSerializer.serializeCommandArgs(new Command(device, arguments, null));
	}

	@Test
	@DisplayName("command arguments: none is an empty value, one the bare value, several a struct of fields")
	void serializeArgs() {
		// No arguments gives a Value whose empty case is set. A single argument is sent bare, so 5
		// is read back directly as the int32 value and not as a struct field.
		assertTrue(args(Map.of()).hasEmptyValue());
		assertEquals(5, args(Map.of("gain", 5)).getInt32Value());
		// Two or more arguments become a struct keyed by argument name; the fields are then read
		// by name, so their order in the struct is not checked.
		Map<String, Object> several = new LinkedHashMap<>();
		several.put("gain", 5);
		several.put("mode", "auto");
		Map<String, StructField> fields = args(several).getStructValue().getFieldsMap();
		assertEquals(List.of(5, "auto"), List.of(fields.get("gain").getValue().getInt32Value(), fields.get("mode").getValue().getStringValue()));
	}

	@Test
	@DisplayName("a command reply relays its value, or its exception's message, or the stream's error, to the command's listener")
	void relayResponse() {
		List<String> heard = new ArrayList<>();
		// The listener turns each call into one "id success result" string, so the three relayed
		// events can be compared as a single list.
		Command command = new Command(device, null, (c, success, result) -> heard.add(c.getExecutionID() + " " + success + " " + result));
		CommandResponseHandler handler = new CommandResponseHandler(command);
		handler.onNext(CommandResponse.newBuilder().setResponse(Value.newBuilder().setInt32Value(4)).build());
		// A failure reply carries its message as polyglot text; the listener gets "Not now", the
		// only display string given.
		handler.onNext(CommandResponse.newBuilder().setException(CommandResponse.Failure.newBuilder()
				.setErrorMessage(PolyglotText.newBuilder().putDisplayStrings("en", "Not now"))).build());
		// An error on the stream itself is also relayed, as success false with the exception's
		// message.
		handler.onError(new IllegalStateException("Gone"));
		int id = command.getExecutionID();
		// All three events carry the execution ID of the one Command the handler was built for.
		assertEquals(List.of(id + " true 4", id + " false Not now", id + " false Gone"), heard);
	}
}
