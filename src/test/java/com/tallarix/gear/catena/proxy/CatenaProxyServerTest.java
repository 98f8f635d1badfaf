/*
 * Shares one local Device in slot 1 through CatenaProxyServer and checks what raw gRPC clients and
 * a CatenaGearFrame see: the slot list, device requests, SetValue, external object requests,
 * pushes, restart and close. The setup builds params for particular cases: two ints sharing a
 * constraint held as external object 30, an int array, a struct whose field is also put on the
 * device, a param with integer OID 31, a constrained gain, and a byte blob at external object 40.
 * Client collects the updates of a Connect stream, and listen waits for the first of them so later
 * pushes are not missed. The other helpers wrap the blocking stub and turn components into short
 * text for exact comparison.
 */
package com.tallarix.gear.catena.proxy;

import static com.tallarix.gear.catena.CatenaTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import catena.core.constraint.Constraint;
import catena.core.device.ConnectPayload;
import catena.core.device.DeviceComponent;
import catena.core.device.DeviceRequestPayload;
import catena.core.device.PushUpdates;
import catena.core.externalobject.ExternalObjectPayload;
import catena.core.externalobject.ExternalObjectRequestPayload;
import catena.core.parameter.Int32List;
import catena.core.parameter.SetValuePayload;
import catena.core.parameter.Value;
import catena.core.service.CatenaServiceGrpc;

import com.google.protobuf.TextFormat;
import com.tallarix.gear.catena.CatenaTestSupport;
import com.tallarix.gear.catena.device.CatenaDevice;
import com.tallarix.gear.catena.frame.CatenaGearFrame;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.param.structs.SubParamParent;

import io.grpc.Grpc;
import io.grpc.InsecureChannelCredentials;
import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Share side, plain: a local device shared by CatenaProxyServer, seen by raw
 * gRPC clients and by a frame.
 */
class CatenaProxyServerTest {

	private final int port = CatenaTestSupport.freePort();
	private final Device d = new Device(1, null);
	private final CatenaProxyServer server = new CatenaProxyServer();
	private ManagedChannel channel;
	private CatenaServiceGrpc.CatenaServiceBlockingStub stub;

	@BeforeEach
	void share() {
		// a and b share one constraint (external object 30); 31 is an integer OID.
		ConstraintIntRange shared = new ConstraintIntRange(0, 10, null, null, 1);
		// The same ExternalObject is set on the constraint and put in the table; deviceRequest
		// expects it as one shared entry that both a and b refer to.
		ExternalObject eo = new ExternalObject(OIDUtils.getFrom(30), 1);
		shared.setExternalObject(eo);
		d.getParams().getExternalObjectTable().put(eo);
		d.putParam(new ParamInt(d, "A", OIDUtils.getFrom("a"), 1, 4, 0, new Number[] { 1 }, 0, shared));
		d.putParam(new ParamInt(d, "B", OIDUtils.getFrom("b"), 1, 4, 0, new Number[] { 2 }, 0, shared));
		d.putParam(new ParamInt(d, "Levels", OIDUtils.getFrom("levels"), 1, 14, 0, new Number[] { 1, 2, 3 }, 0, null));
		ParamStruct pos = new ParamStruct(d, "Pos", OIDUtils.getFrom("pos"), 1, 10, 0, null);
		SubParamParent e = (SubParamParent) pos.getValue(0, true);
		ParamInt x = new ParamInt(d, "X", e.createFullOid("x"), 1, 4, 0, new Number[] { 10 }, 0, null);
		e.putParam("x", x);
		d.putParam(pos);
		// x is put on the device as well as being a field of pos, yet the device request lists
		// only /pos, not /pos/x.
		d.putParam(x);
		d.putParam(new ParamInt(d, "Legacy", OIDUtils.getFrom(31), 1, 4, 0, new Number[] { 0 }, 0, null));
		d.putParam(new ParamInt(d, "Gain", OIDUtils.getFrom("gain"), 1, 4, 0, new Number[] { 5 }, 0,
				new ConstraintIntRange(0, 7, null, null, 1)));
		ExternalObject blob = new ExternalObject(OIDUtils.getFrom(40), 5);
		// With the second argument 1, the external object request below returns {1, 2, 3}, without
		// the leading 9.
		blob.setBytes(new byte[] { 9, 1, 2, 3 }, 1);
		d.getParams().getExternalObjectTable().put(blob);
		// Menus 1 and 2 both list only gain, and the device request reports their groups under the
		// keys config and extra.
		for (int menu : new int[] { 1, 2 }) {
			DeviceMenu m = new DeviceMenu("Menu" + menu, menu);
			m.addMenu(new OidMenu("Main", 0, 4, null, new ObjectID[] { OIDUtils.getFrom("gain") }, 2, null));
			d.setDeviceMenu(m);
		}
		server.setPort(port);
		server.shareDevice(1, d);
		// The channel is plain text because this server has no security options set.
		channel = Grpc.newChannelBuilderForAddress("localhost", port, InsecureChannelCredentials.create()).build();
		stub = CatenaServiceGrpc.newBlockingStub(channel);
	}

	@AfterEach
	void close() {
		// The channel is shut down before the server is closed.
		channel.shutdownNow();
		server.close();
	}

	/** A Connect stream: what it received and whether it ended. */
	static class Client implements StreamObserver<PushUpdates> {
		/**
		 * A copy-on-write list and a volatile flag are used because gRPC calls onNext and onError
		 * on its own threads while the test polls from the test thread.
		 */
		final List<PushUpdates> got = new CopyOnWriteArrayList<>();
		volatile boolean ended;

		public void onNext(PushUpdates u) {
			got.add(u);
		}

		public void onError(Throwable t) {
			ended = true;
		}

		public void onCompleted() {
			ended = true;
		}

		/** The value pushes and shared constraints received, as text. */
		List<String> pushes() {
			// Keeps only value pushes and device components, in arrival order, and drops other
			// updates such as the slot list; a value push reads like "gain[0] int32_value: 6".
			List<String> out = new ArrayList<>();
			for (PushUpdates u : got) {
				if (u.hasValue()) {
					out.add(OIDUtils.getFrom(u.getValue().getOid()) + "[" + u.getValue().getElementIndex() + "] "
							+ TextFormat.shortDebugString(u.getValue().getValue()));
				} else if (u.hasDeviceComponent()) {
					out.add(describe(u.getDeviceComponent()));
				}
			}
			return out;
		}
	}

	private Client listen() {
		Client c = new Client();
		// connect is asynchronous; waiting for its first update, the slot list, ensures the stream
		// is registered before the test changes anything.
		CatenaServiceGrpc.newStub(channel).connect(ConnectPayload.getDefaultInstance(), c);
		waitFor("the slot list", () -> !c.got.isEmpty());
		return c;
	}

	private List<DeviceComponent> request(int slot) {
		List<DeviceComponent> out = new ArrayList<>();
		// deviceRequest returns an iterator over a server stream; draining it collects every
		// component sent for the slot.
		stub.deviceRequest(DeviceRequestPayload.newBuilder().setSlot(slot).build()).forEachRemaining(out::add);
		return out;
	}

	private void set(String oid, int index, Value value) {
		stub.setValue(SetValuePayload.newBuilder().setSlot(1).setOid(oid).setElementIndex(index).setValue(value).build());
	}

	private static Value ints(Integer... v) {
		// Builds an int array Value; for example, ints(4, 5) gives a Value with ints 4 and 5.
		return Value.newBuilder().setInt32ArrayValues(Int32List.newBuilder().addAllInts(List.of(v))).build();
	}

	private static Value one(int v) {
		return Value.newBuilder().setInt32Value(v).build();
	}

	/**
	 * A device renders as its menu group keys, a shared constraint as "shared" plus its OID and
	 * range, and a param as its OID and range; a param with no constraint gives its OID and a
	 * trailing space, as in "/levels ".
	 */
	private static String describe(DeviceComponent c) {
		if (c.hasDevice()) {
			return "device " + c.getDevice().getMenuGroupsMap().keySet();
		}
		if (c.hasSharedConstraint()) {
			return "shared " + OIDUtils.getFrom(c.getSharedConstraint().getOid()) + " " + range(c.getSharedConstraint().getConstraint());
		}
		return c.getParam().getOid() + " " + range(c.getParam().getParam().getConstraint());
	}

	private static String range(Constraint c) {
		// A constraint renders as its reference, its int range maximum, or both; a constraint with
		// neither renders as empty text.
		return (c.hasRefOid() ? "ref " + c.getRefOid() : "") + (c.hasInt32Range() ? "max " + c.getInt32Range().getMaxValue() : "");
	}

	private ExternalObjectPayload externalObject(int slot, String oid) {
		// Only the first payload of the stream is read.
		return stub.externalObjectRequest(ExternalObjectRequestPayload.newBuilder().setSlot(slot).setOid(oid).build()).next();
	}

	@Test
	@DisplayName("share and unshare; an unshare naming another device is ignored")
	void shareAndUnshare() {
		Client c = listen();
		// The first update on a new stream lists slot 1 as added.
		assertEquals(List.of(1), c.got.get(0).getSlotsAdded().getSlotsList());

		// A different Device object under slot 1 does not match the shared one, so this unshare is
		// ignored and slot 1 still answers.
		server.unshareDevice(1, new Device(1, null));
		assertEquals(1, server.getConnectionCount());
		assertTrue(request(1).get(0).hasDevice());

		server.unshareDevice(1, d);
		waitFor("slot 1 removed", () -> c.got.stream().anyMatch(u -> u.getSlotsRemoved().getSlotsList().contains(1)));
		// After the real unshare, the reported connection count drops to 0 and the client sees
		// slot 1 removed.
		assertEquals(0, server.getConnectionCount());
	}

	@Test
	@DisplayName("restart keeps serving the shared devices; close stops serving and ends the streams")
	void restartAndClose() throws Exception {
		CatenaGearFrame f = CatenaTestSupport.connect(CatenaTestSupport.settings(port));
		try {
			List<Integer> statuses = new CopyOnWriteArrayList<>();
			f.addStatusListener((frame, status, text) -> statuses.add(status));
			waitFor("slot 1 loaded", () -> f.getDevice(1) instanceof CatenaDevice cd && cd.isInitialized());
			// The listener records status values; after the restart the test waits for value 3,
			// then for the frame and slot 1 to be online again.
			server.restart();
			waitFor("frame offline", () -> statuses.contains(3));
			waitFor("frame back with slot 1", () -> f.isOnline() && f.getDevice(1).isOnline());
			assertTrue(request(1).get(0).hasDevice());

			Client c = listen();
			server.close();
			waitFor("stream ended", () -> c.ended);
			// After close, the open Connect stream has ended and a new request fails with
			// UNAVAILABLE.
			StatusRuntimeException e = assertThrows(StatusRuntimeException.class, () -> request(1));
			assertEquals(Status.Code.UNAVAILABLE, e.getStatus().getCode());
		} finally {
			f.closeGearFrame(0);
		}
	}

	@Test
	@DisplayName("device with menus, then readable top-level params; a shared constraint once, before its first user")
	void deviceRequest() {
		List<String> got = request(1).stream().map(CatenaProxyServerTest::describe).toList();
		// The device comes first, then shared constraint 30 once, just before /a, its first user;
		// /b refers to it without a second copy, and /pos/x is absent.
		assertEquals(List.of("device [config, extra]", "shared 30 max 10", "/a ref 30", "/b ref 30", "/levels ", "/pos ",
				"/31 ", "/gain max 7"), got);
	}

	@Test
	@DisplayName("SetValue of a scalar, a whole array, one element, and by legacy OID")
	void setValue() {
		set("/gain", 0, one(6));
		set("/levels", -1, ints(4, 5));
		set("/levels", 1, one(9));
		set("/0x1f", 0, one(3));
		// "/0x1f" is hexadecimal 31, which reaches the param made with integer OID 31.
		assertEquals(6, d.locateParam("gain").getValue(0));
		// Index -1 replaced {1, 2, 3} with {4, 5}, then index 1 set 9, giving {4, 9}.
		assertArrayEquals(new Object[] { 4, 9 }, d.locateParam("levels").getValue());
		assertEquals(3, d.locateParam(OIDUtils.getFrom(31)).getValue(0));
	}

	@Test
	@DisplayName("external object bytes and eo-type; an empty or non-integer OID is refused")
	void externalObjectRequest() {
		ExternalObjectPayload eo = externalObject(1, "/40");
		assertArrayEquals(new byte[] { 1, 2, 3 }, eo.getPayload().getPayload().toByteArray());
		assertEquals("5", eo.getPayload().getMetadataOrThrow("eo-type"));
		// An empty OID and "/gain", which is not an integer OID, are both refused.
		assertThrows(StatusRuntimeException.class, () -> externalObject(1, ""));
		assertThrows(StatusRuntimeException.class, () -> externalObject(1, "/gain"));
	}

	@Test
	@DisplayName("values and a changed shared constraint are pushed to every client")
	void push() throws Exception {
		Client c1 = listen();
		Client c2 = listen();
		d.locateParam("gain").requestChange(6);
		// requestChange with a value and an index pushes that element; with an array it pushes
		// index -1.
		d.locateParam("levels").requestChange(8, 2);
		d.locateParam("levels").requestChange(new Number[] { 4, 5 });
		ConstraintIntRange wider = new ConstraintIntRange(0, 20, null, null, 1);
		// A new ExternalObject with the same OID 30, whose realized object is the wider range, is
		// put in the table, and the EO_CHANGED event for 30 then pushes the shared constraint with
		// max 20.
		ExternalObject eo = new ExternalObject(OIDUtils.getFrom(30), 1);
		eo.setRealizedObject(wider);
		wider.setExternalObject(eo);
		d.getParams().getExternalObjectTable().put(eo);
		d.firePropertyUpdated("EO_CHANGED", null, 30);
		List<String> expected = List.of("gain[0] int32_value: 6", "levels[2] int32_value: 8",
				"levels[-1] int32_array_values { ints: 4 ints: 5 }", "shared 30 max 20");
		for (Client c : List.of(c1, c2)) {
			// Each client must get the same four pushes in the same order.
			waitFor("four pushes", () -> c.pushes().size() >= 4);
			assertEquals(expected, c.pushes());
		}
	}

	@Test
	@DisplayName("rule: SetValue naming no param changes nothing and is refused")
	void setValueUnknownParam() {
		Client c = listen();
		// "/nope" names no param, "/0x63" is 99, which no param has, and "/0xzz" is not
		// hexadecimal.
		for (String oid : new String[] { "/nope", "/0x63", "/0xzz" }) {
			assertThrows(StatusRuntimeException.class, () -> set(oid, 0, one(1)));
		}
		set("/gain", 0, one(2));
		// Because the later gain push is the only one in the list, the refused calls pushed
		// nothing before it.
		waitFor("the gain push", () -> c.pushes().size() >= 1);
		assertEquals(List.of("gain[0] int32_value: 2"), c.pushes());
	}

	@Test
	@DisplayName("rule: a changed external object that is no constraint, or unknown, pushes nothing")
	void otherExternalObjectNotPushed() throws Exception {
		Client c = listen();
		// 40 is an external object that is no constraint, and 99 is not in the table.
		d.firePropertyUpdated("EO_CHANGED", null, 40);
		d.firePropertyUpdated("EO_CHANGED", null, 99);
		// The gain change acts as a marker: once its push arrives, the list holds it alone.
		d.locateParam("gain").requestChange(3);
		waitFor("the gain push", () -> c.pushes().size() >= 1);
		assertEquals(List.of("gain[0] int32_value: 3"), c.pushes());
	}
}
