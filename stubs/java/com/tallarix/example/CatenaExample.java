/*
 * Example host: not part of the plug-in. It plays the host program's part in both places where
 * the host loads this plug-in, and no more: it shares a local device with a CatenaProxyServer,
 * then connects to it with a frame from CatenaFrameFactory, prints the device as loaded on the
 * client side and sends one change there and back.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.tallarix.example.CatenaExample [-Dexec.args=PORT]
 */
package com.tallarix.example;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.catena.device.CatenaDevice;
import com.tallarix.gear.catena.frame.CatenaFrameFactory;
import com.tallarix.gear.catena.frame.CatenaGearFrame;
import com.tallarix.gear.catena.proxy.CatenaProxyServer;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintStringChoice;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.param.structs.SubParamParent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class CatenaExample {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6254;

		// A local device of the host's own, with a menu that lists its params.
		Device local = new Device(1, null);
		local.putParam(new ParamInt(local, "Gain", OIDUtils.getFrom("gain"), 1, 4, 0, new Number[] { 5 }, 0,
				new ConstraintIntRange(0, 10, null, null, 1)));
		local.putParam(new ParamFloat(local, "Level", OIDUtils.getFrom("level"), 1, 6, 0, new Number[] { 0.5f }, 2, null));
		local.putParam(new ParamString(local, "Mode", OIDUtils.getFrom("mode"), 1, 7, 0, new String[] { "auto" }, 16, 0,
				new ConstraintStringChoice(new String[] { "auto", "manual" })));
		local.putParam(new ParamInt(local, "Channels", OIDUtils.getFrom("channels"), 1, 14, 0, new Number[] { 1, 2, 3 }, 0, null));
		ParamStruct position = new ParamStruct(local, "Position", OIDUtils.getFrom("position"), 1, 10, 0, null);
		SubParamParent point = (SubParamParent) position.getValue(0, true);
		point.putParam("x", new ParamInt(local, "X", point.createFullOid("x"), 1, 4, 0, new Number[] { 10 }, 0, null));
		point.putParam("y", new ParamInt(local, "Y", point.createFullOid("y"), 1, 4, 0, new Number[] { 20 }, 0, null));
		local.putParam(position);
		DeviceMenu config = new DeviceMenu("Config", 1);
		config.addMenu(new OidMenu("Main", 0, 1, null, new ObjectID[] { OIDUtils.getFrom("gain"), OIDUtils.getFrom("level"),
				OIDUtils.getFrom("mode"), OIDUtils.getFrom("channels"), OIDUtils.getFrom("position") }, 2, null));
		local.setDeviceMenu(config);

		// Share it in slot 1.
		CatenaProxyServer server = new CatenaProxyServer();
		server.setPort(port);
		server.shareDevice(1, local);

		// Connect to it as the host does, and wait until slot 1 has loaded.
		System.setProperty("DashBoard.build", "example-host");
		ConnectionSettings settings = new ConnectionSettings();
		settings.setSetting("address", "localhost");
		settings.setSetting("port", String.valueOf(port));
		CatenaGearFrame frame = (CatenaGearFrame) new CatenaFrameFactory().createFrame(settings);
		waitFor(() -> frame.isOnline() && frame.getDevice(1) instanceof CatenaDevice && ((CatenaDevice) frame.getDevice(1)).isInitialized());
		CatenaDevice remote = (CatenaDevice) frame.getDevice(1);

		System.out.println("Frame " + frame.getPrimaryIdentifier() + ": " + frame.getStatusText());
		for (Param<?> param : remote.getParams()) {
			System.out.printf("  %-10s %-10s type %2d  %s%n", param.getOid(), param.getName(), param.getType(), text(param));
		}

		// Ask for a change on the client side; it goes to the shared device and is pushed back.
		remote.locateParam("gain").requestChange(7);
		waitFor(() -> Integer.valueOf(7).equals(remote.locateParam("gain").getValue(0)));
		System.out.println("gain on the shared device: " + local.locateParam("gain").getValue(0));
		System.out.println("gain pushed back to the client: " + remote.locateParam("gain").getValue(0));

		frame.closeGearFrame(0);
		server.close();
	}

	private static String text(Param<?> param) {
		if (!(param instanceof ParamStruct)) {
			return Arrays.toString(param.getValue());
		}
		StringBuilder text = new StringBuilder();
		for (ISubParamParent element : ((ParamStruct) param).getValue()) {
			for (ISubParam field : element.getSubParams()) {
				text.append(field.getSubOid()).append('=').append(text(field.getParam())).append(' ');
			}
		}
		return text.toString().trim();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("Timed out");
			}
			Thread.sleep(50);
		}
	}
}
