/*
 * Connects a client frame to two kinds of Catena service on free localhost ports: a
 * CatenaProxyServer sharing a Device built in this class (shared()), and a CatenaServer backed by
 * Scripted, which serves components the share side can't send and records each set request. Both
 * routes end in load(), which makes a frame the way the host does and waits until slot 1 holds an
 * initialized CatenaDevice. Tests then check the loaded model, push changes from either side and
 * wait for them with waitFor. Servers and frames go into the open list and are closed after each
 * test.
 */
package com.tallarix.gear.catena.device;

import static com.tallarix.gear.catena.CatenaTestSupport.*;
import static com.tallarix.gear.param.OIDUtils.getFrom;
import static org.junit.jupiter.api.Assertions.*;

import catena.core.device.*;
import catena.core.externalobject.*;
import catena.core.language.*;
import catena.core.parameter.*;
import com.google.protobuf.Empty;
import com.tallarix.catena.device.CatenaServer;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.catena.frame.CatenaGearFrame;
import com.tallarix.gear.catena.proxy.CatenaProxyServer;
import com.tallarix.gear.dashlight.i18n.MutableDeviceLocaleInfo;
import com.tallarix.gear.device.*;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.*;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.structs.*;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class CatenaDeviceTest {
	/**
	 * Closed in list order after each test; load() inserts its frame at the head, so the frame
	 * closes before the server it connects to.
	 */
	final List<AutoCloseable> open = new ArrayList<>();
	/**
	 * The device the proxy shares; tests change it directly and expect the change to reach the
	 * loaded copy, or check that client changes reached it.
	 */
	final Device local = new Device(1, null);
	/**
	 * Its model list can be extended before scripted() or before a reload, since every device
	 * request streams whatever the list holds at that moment.
	 */
	final Scripted scripted = new Scripted();
	/**
	 * Set by load(); refusedLoad reads slot 5 from it.
	 */
	CatenaGearFrame frame;

	@AfterEach
	void closeAll() throws Exception {
		for (AutoCloseable c : open) {
			c.close();
		}
	}

	@Test
	@DisplayName("a model load brings every param type, constraints, menus, hints, commands, language packs, multi-set and linked structs")
	void modelLoad() throws Exception {
		CatenaDevice c = shared();
		// Each expected number is the type number the param was built with in shared(), so this
		// shows every type arrives unchanged; the OID is the assertion message.
		Map.of("gain", 4, "level", 6, "mode", 7, "ints", 14, "floats", 16, "names", 17, "pos", 10, "points", 26, "blob", 18)
				.forEach((oid, type) -> assertEquals(type, c.locateParam(oid).getType(), oid));
		// Values come back as arrays of boxed values; level was built from 0.5f, so it must come
		// back as a Float, not a Double.
		assertArrayEquals(new Object[] { 5 }, c.locateParam("gain").getValue());
		assertArrayEquals(new Object[] { 0.5f }, c.locateParam("level").getValue());
		assertArrayEquals(new Object[] { "auto" }, c.locateParam("mode").getValue());
		assertArrayEquals(new Object[] { 1, 2, 3 }, c.locateParam("ints").getValue());
		assertArrayEquals(new Object[] { 0.25f, 0.5f }, c.locateParam("floats").getValue());
		assertArrayEquals(new Object[] { "a", "b" }, c.locateParam("names").getValue());
		// x() reads field x of one struct element: pos element 0 was given 10, points elements 0
		// and 1 were given 1 and 2 by field() in shared().
		assertEquals(List.of(10, 1, 2), List.of(x(c, "pos", 0), x(c, "points", 0), x(c, "points", 1)));
		ConstraintIntRange range = (ConstraintIntRange) c.locateParam("gain").getConstraint();
		assertEquals(List.of(0, 10, 1), List.of(range.getMinval(), range.getMaxval(), range.getStepSize()));
		// gain and trim were built with one ConstraintIntRange tied to external object 31;
		// assertSame shows the client also gives both params one constraint instance.
		assertSame(range, c.locateParam("trim").getConstraint());
		assertEquals(1f, ((ConstraintFloatRange) c.locateParam("level").getConstraint()).getMaxval());
		// The string choice keeps its order, and the int choice keeps the name of choice 1, "One".
		assertArrayEquals(new String[] { "auto", "manual" }, ((ConstraintStringChoice) c.locateParam("mode").getConstraint()).getChoices());
		assertEquals("One", ((ConstraintIntChoice) c.locateParam("ints").getConstraint()).getChoices()[0].getName());
		// The string-to-string choice keeps its strict flag and pairs value "a" with name "Alpha".
		ConstraintStringStringChoice names = (ConstraintStringStringChoice) c.locateParam("names").getConstraint();
		assertTrue(names.isStrict());
		assertEquals("a=Alpha", names.getChoices()[0].getValueString() + "=" + names.getChoices()[0].getName());
		// The Alarm(3, 2, "Hot") entry must keep bit number, severity and message.
		Alarm alarm = ((AlarmTable) c.locateParam("alarm").getConstraint()).getEntries()[0];
		assertEquals("3 2 Hot", alarm.getBitno() + " " + alarm.getSeverity() + " " + alarm.getMessage());
		// Widget hint and the unit config property set on gain in shared() both travel with the
		// param.
		assertEquals("slider-vertical", c.locateParam("gain").getWidgetHintString());
		assertEquals("dB", c.locateParam("gain").getConfigProperty("unit"));
		// The menu group keeps the name "Config", and its one menu "Main" lists gain then pos, in
		// the order given.
		OidMenu menu = c.getConfigMenu().iterator().next();
		assertEquals("Config/Main", c.getConfigMenu().getName() + "/" + menu.getName());
		assertArrayEquals(new ObjectID[] { getFrom("gain"), getFrom("pos") }, menu.getOids());

		// The scripted service covers what the proxy side can't send: a command, language packs,
		// the multi-set flag and a struct linked to a template.
		CatenaDevice s = scripted();
		assertEquals("Reset", s.getCommand(getFrom("reset")).getName());
		// The fr pack's word "n" is read back as display string "Nombre".
		assertEquals("Nombre", ((MutableDeviceLocaleInfo) s.getLocaleInfo()).getLanguagePacks().get("fr").getDisplayStrings().get("n"));
		assertFalse(s.isMultiSetEnabled());
		// linked names tpl as its template, so its base is the same param object loaded for tpl;
		// its two elements hold the 7 and 8 set with x(7) and x(8).
		assertSame(s.locateParam("tpl"), s.locateParam("linked").getBase());
		assertEquals(List.of(7, 8), List.of(x(s, "linked", 0), x(s, "linked", 1)));
	}

	@Test
	@DisplayName("pushed values, a param and a command replaced in place, a shared constraint update, an invalidated model")
	void pushedUpdates() throws Exception {
		CatenaDevice c = shared();
		// A whole-array change then a change to element 1: the client must end at [7, 4, 9], so
		// both pushes arrive and the element push lands on top of the new array.
		local.locateParam("ints").requestChange(new Number[] { 7, 8, 9 });
		local.locateParam("ints").requestChange(4, 1);
		waitFor("array and element pushed", () -> Arrays.equals(new Number[] { 7, 4, 9 }, c.locateParam("ints").getValue()));
		// Puts a new range with max 20 under external object 31, then fires EO_CHANGED for 31; the
		// wait expects gain and trim to end on one shared range with max 20.
		share(new ConstraintIntRange(0, 20, null, null, 1));
		local.firePropertyUpdated("EO_CHANGED", null, 31);
		waitFor("shared constraint pushed", () -> c.locateParam("gain").getConstraint() instanceof ConstraintIntRange r
				&& r.getMaxval().equals(20) && c.locateParam("trim").getConstraint() == r);

		// A shared constraint c with max 5 and a param that names it only by ref_oid, both added
		// before scripted() so they are in the first load.
		scripted.model.add(range("c", 5));
		scripted.model.add(param("/ranged", p(ParamType.INT32, "Ranged").setConstraint(catena.core.constraint.Constraint.newBuilder().setRefOid("c"))));
		CatenaDevice s = scripted();
		// Pushing c again with max 9 must reach ranged, which has no alias of c, only the ref_oid
		// link.
		scripted.push(range("c", 9).toBuilder());
		waitFor("shared constraint reaches a param without aliases",
				() -> s.locateParam("ranged").getConstraint() instanceof ConstraintIntRange r && r.getMaxval().equals(9));
		// References kept from before the pushes, so the later assertSame calls show the param and
		// command were updated in place and not swapped for new objects.
		Param<?> n = s.locateParam("n"), reset = s.getCommand(getFrom("reset"));
		// The replacement for /n renames it to N2, sets 9 and makes it read-only; reset is
		// replaced the same way through the command component.
		scripted.push(DeviceComponent.newBuilder().setParam(DeviceComponent.ComponentParam.newBuilder().setOid("/n")
				.setParam(p(ParamType.INT32, "N2").setValue(i(9)).setReadOnly(true))));
		scripted.push(DeviceComponent.newBuilder().setCommand(DeviceComponent.ComponentCommand.newBuilder().setOid("/reset")
				.setParam(p(ParamType.INT32, "Reset2"))));
		waitFor("param and command replaced", () -> "N2".equals(n.getName()) && "Reset2".equals(reset.getName()));
		assertSame(n, s.locateParam("n"));
		assertSame(reset, s.getCommand(getFrom("reset")));
		assertTrue(n.isReadOnly());
		assertEquals(9, n.getValue(0));
		// added only enters the served model; the invalidate push for slot 1 makes the client ask
		// for the device again, which is how it picks added up.
		scripted.model.add(param("/added", p(ParamType.INT32, "Added")));
		scripted.server.notifyClients(PushUpdates.newBuilder().setSlot(1).setInvalidateDeviceModel(true).build());
		waitFor("model reloaded", () -> s.locateParam("added") != null);
	}

	@Test
	@DisplayName("requested changes reach the shared device and come back; a refusal is reported to the param")
	void requestChange() throws Exception {
		CatenaDevice c = shared();
		// Changes made on the client copy: gain to 7, and element 2 of ints to 6.
		c.locateParam("gain").requestChange(7);
		c.locateParam("ints").requestChange(6, 2);
		// Waits until the local device holds both changes and the client has them pushed back;
		// ints goes from [1, 2, 3] to [1, 2, 6].
		waitFor("changes made and pushed back", () -> Arrays.equals(new Number[] { 1, 2, 6 }, local.locateParam("ints").getValue())
				&& Arrays.equals(new Number[] { 1, 2, 6 }, c.locateParam("ints").getValue())
				&& Integer.valueOf(7).equals(local.locateParam("gain").getValue(0)) && Integer.valueOf(7).equals(c.locateParam("gain").getValue(0)));

		CatenaDevice s = scripted();
		AtomicReference<Param<?>> refused = new AtomicReference<>();
		// Only paramChangeRejected records anything; the other callbacks are left empty.
		s.addAllParamChangeListener(new ArrayParamListener() {
			public void paramChanged(Param<?> param) {
			}

			public void paramChanged(Param<?> param, int index) {
			}

			public void paramChangeRejected(Param<?> param) {
				refused.set(param);
			}
		});
		// From here Scripted answers every set with PERMISSION_DENIED, which must reach the
		// listener as a rejection of n.
		scripted.refuse = true;
		s.locateParam("n").requestChange(3);
		waitFor("refusal reported", () -> refused.get() == s.locateParam("n"));
	}

	@Test
	@DisplayName("an external object is fetched with its type, cached in the param table, refreshed on demand")
	void externalObject() throws Exception {
		CatenaDevice c = shared();
		// Object 40 was put in local's table in shared() with type 7 and bytes {1, 2, 3}.
		ExternalObject eo = c.getExternalObject(getFrom(40));
		assertArrayEquals(new byte[] { 1, 2, 3 }, eo.getBytes(false));
		assertEquals(7, eo.getObjectType());
		// After local's bytes become {4}, a plain second get still returns the cached instance;
		// the call with both flags true fetches again and gets {4}.
		local.getExternalObject(40).setBytes(new byte[] { 4 }, 0);
		assertSame(eo, c.getExternalObject(getFrom(40)));
		assertArrayEquals(new byte[] { 4 }, c.getExternalObject(getFrom(40), true, true).getBytes(false));
		// The param table's external object cache also holds the fetched bytes.
		assertArrayEquals(new byte[] { 4 }, c.getParams().getExternalObjectTable().get(getFrom(40)).getBytes(false));
	}

	@Test
	@DisplayName("Rule: queued changes coalesce per OID and element, in place; OIDs go out with a leading / and pushed ones lose it")
	void changeQueue() throws Exception {
		CatenaDevice s = scripted();
		Param<?> n = s.locateParam("n"), arr = s.locateParam("arr");
		// n's first change, to 1, is held at the service, so every request below waits in the
		// client's queue.
		holdFirstChange(n);
		arr.requestChange(5, 1);
		n.requestChange(2);
		arr.requestChange(6, 2);
		arr.requestChange(7, 1);
		n.requestChange(3);
		// Traced: the queue holds arr@1=5, n=2, arr@2=6; then arr@1=7 overwrites arr@1 in its
		// place and n=3 overwrites n=2 in its place. After the held n=1 the service sees /arr@1=7,
		// /n@-1=3, /arr@2=6; scalar n goes out with element index -1, and every OID gets a leading
		// /.
		assertEquals(List.of("/n@-1=1", "/arr@1=7", "/n@-1=3", "/arr@2=6"), releaseUntil("/arr@2=6"));
		// The pushed OID keeps its leading /, yet it must land on the param located as "n".
		scripted.server.notifyClients(PushUpdates.newBuilder().setSlot(1)
				.setValue(PushUpdates.PushValue.newBuilder().setOid("/n").setElementIndex(-1).setValue(i(42))).build());
		waitFor("pushed value", () -> Integer.valueOf(42).equals(n.getValue(0)));
	}

	@Test
	@DisplayName("Rule: a whole-array change and a change of element 0 are different items of the change queue")
	void wholeArrayAndElementZero() throws Exception {
		CatenaDevice s = scripted();
		Param<?> arr = s.locateParam("arr");
		holdFirstChange(s.locateParam("n"));
		// The whole array goes out with index -1 and element 0 with index 0; both stay queued as
		// separate items in request order, though both touch element 0.
		arr.requestChange(new Number[] { 4, 5, 6 });
		arr.requestChange(9, 0);
		assertEquals(List.of("/n@-1=1", "/arr@-1=[4, 5, 6]", "/arr@0=9"), releaseUntil("/arr@0=9"));
	}

	@Test
	@DisplayName("Rule: a load the service refuses (a slot it does not serve) leaves the device offline and unloaded")
	void refusedLoad() throws Exception {
		scripted();
		// Scripted registered only slot 1, so this push names a slot it does not serve; the client
		// must create a device for slot 5 and leave it offline.
		scripted.server.notifyClients(PushUpdates.newBuilder().setSlot(5)
				.setValue(PushUpdates.PushValue.newBuilder().setOid("/n").setValue(i(1))).build());
		waitFor("slot 5 refused", () -> frame.getDevice(5) instanceof CatenaDevice d && !d.isOnline());
		// The failed load also leaves the device uninitialized.
		assertFalse(((CatenaDevice) frame.getDevice(5)).isInitialized());
	}

	/** The service answers the first change only when released, so the next ones wait in the queue. */
	void holdFirstChange(Param<?> n) throws Exception {
		// setValue awaits whichever latch gate holds when it runs, so the new latch must be in
		// place before the request; the default latch has count 0 and never blocks.
		scripted.gate = new CountDownLatch(1);
		n.requestChange(1);
		// Scripted records the set before waiting on the latch, so one entry means the first
		// request has reached the service and is now blocked there.
		waitFor("first change sent", () -> scripted.sets.size() == 1);
	}

	List<String> releaseUntil(String last) {
		// Opening the latch lets the held call and all later ones through; the live list is
		// returned once the last expected entry has arrived.
		scripted.gate.countDown();
		waitFor(last, () -> scripted.sets.contains(last));
		return scripted.sets;
	}

	/**
	 * Takes one element of a struct or struct array param as a SubParamParent and returns the
	 * first value of its sub-param x.
	 */
	static Object x(CatenaDevice d, String oid, int element) {
		return ((SubParamParent) ((ParamStruct) d.locateParam(oid)).getValue(element)).getSubParam("x", false).getParam().getValue(0);
	}

	/**
	 * Ties the constraint to external object 31 in local's table, so params built with it are sent
	 * with a ref to "31" and the body once under that key, as DeviceSerializerTest checks.
	 */
	void share(ConstraintNumber constraint) {
		ExternalObject eo = new ExternalObject(getFrom(31), 1);
		constraint.setExternalObject(eo);
		local.getParams().getExternalObjectTable().put(eo);
	}

	/**
	 * Puts an int sub-param x holding the given number into one struct element, with an OID made
	 * by createFullOid from that element.
	 */
	static void field(ParamStruct struct, int element, int x) {
		SubParamParent e = (SubParamParent) struct.getValue(element, true);
		e.putParam("x", new ParamInt(struct.getParamOwner(), "X", e.createFullOid("x"), 1, 4, 0, new Number[] { x }, 0, null));
	}

	/** A host device with a param of every type, each kind of constraint, a shared one, a menu and a blob, shared in slot 1. */
	CatenaDevice shared() throws Exception {
		// One range object for gain and trim, so the client can be checked to share it too.
		ConstraintIntRange range = new ConstraintIntRange(0, 10, null, null, 1);
		share(range);
		ParamInt gain = new ParamInt(local, "Gain", getFrom("gain"), 1, 4, Param.widgetFromString("slider-vertical", 0), new Number[] { 5 }, 0, range);
		gain.putConfigProperty("unit", "dB");
		local.putParam(gain);
		local.putParam(new ParamInt(local, "Trim", getFrom("trim"), 1, 4, 0, new Number[] { 2 }, 0, range));
		local.putParam(new ParamFloat(local, "Level", getFrom("level"), 1, 6, 0, new Number[] { 0.5f }, 2, new ConstraintFloatRange(0f, 1f, null, null, 0.1f, 2)));
		local.putParam(new ParamString(local, "Mode", getFrom("mode"), 1, 7, 0, new String[] { "auto" }, 16, 0, new ConstraintStringChoice(new String[] { "auto", "manual" })));
		local.putParam(new ParamInt(local, "Ints", getFrom("ints"), 1, 14, 0, new Number[] { 1, 2, 3 }, 0, new ConstraintIntChoice(new NamedChoice[] { new NamedChoice(1, "One") })));
		local.putParam(new ParamFloat(local, "Floats", getFrom("floats"), 1, 16, 0, new Number[] { 0.25f, 0.5f }, 2, null));
		local.putParam(new ParamString(local, "Names", getFrom("names"), 1, 17, 0, new String[] { "a", "b" }, 8, 0,
				new ConstraintStringStringChoice(new NamedChoice[] { new NamedChoice("a", "Alpha") }, true)));
		local.putParam(new ParamInt(local, "Alarm", getFrom("alarm"), 0, 4, 0, new Number[] { 0 }, 0, new AlarmTable(new Alarm[] { new Alarm(3, 2, "Hot") })));
		ParamStruct pos = new ParamStruct(local, "Pos", getFrom("pos"), 1, 10, 0, null);
		field(pos, 0, 10);
		local.putParam(pos);
		ParamStruct points = new ParamStruct(local, "Points", getFrom("points"), 1, 26, 0, null);
		field(points, 0, 1);
		field(points, 1, 2);
		local.putParam(points);
		local.putParam(new ParamBinary(local, "Blob", getFrom("blob"), 1, 18, 0, new Byte[] { 1 }));
		// External object 40 with type 7 and bytes {1, 2, 3}, fetched by the externalObject test.
		ExternalObject blob = new ExternalObject(getFrom(40), 7);
		blob.setBytes(new byte[] { 1, 2, 3 }, 0);
		local.getParams().getExternalObjectTable().put(blob);
		DeviceMenu menu = new DeviceMenu("Config", 1);
		menu.addMenu(new OidMenu("Main", 0, 1, null, new ObjectID[] { getFrom("gain"), getFrom("pos") }, 2, null));
		local.setDeviceMenu(menu);
		// Shares local in slot 1 on a free port; the server is closed through the open list.
		CatenaProxyServer server = new CatenaProxyServer();
		int port = freePort();
		server.setPort(port);
		server.shareDevice(1, local);
		open.add(server::close);
		return load(port);
	}

	CatenaDevice scripted() throws Exception {
		int port = freePort();
		// A plain gRPC server hosting the Scripted service; shutdownNow is what closes it after
		// the test.
		Server server = ServerBuilder.forPort(port).addService(scripted.server).build().start();
		open.add(server::shutdownNow);
		return load(port);
	}

	CatenaDevice load(int port) throws Exception {
		frame = connect(settings(port));
		// Inserted at index 0 so the frame closes before the servers added earlier.
		open.add(0, () -> frame.closeGearFrame(0));
		// Slot 1 is the only slot both services serve; the wait fails after 15 s if no initialized
		// CatenaDevice appears.
		waitFor("device loaded", () -> frame.getDevice(1) instanceof CatenaDevice d && d.isInitialized());
		return (CatenaDevice) frame.getDevice(1);
	}

	/**
	 * A param message with only a type and an "en" name; callers add value, constraint, template
	 * or read-only flag.
	 */
	static catena.core.parameter.Param.Builder p(ParamType type, String name) {
		return catena.core.parameter.Param.newBuilder().setType(type).setName(PolyglotText.newBuilder().putDisplayStrings("en", name));
	}

	static Value i(int value) {
		return Value.newBuilder().setInt32Value(value).build();
	}

	static DeviceComponent param(String oid, catena.core.parameter.Param.Builder param) {
		return DeviceComponent.newBuilder().setParam(DeviceComponent.ComponentParam.newBuilder().setOid(oid).setParam(param)).build();
	}

	/**
	 * Type value 2 is the wire number ConstraintRoundTripTest checks for an int range; only the
	 * max is set.
	 */
	static DeviceComponent range(String oid, int max) {
		return DeviceComponent.newBuilder().setSharedConstraint(DeviceComponent.ComponentConstraint.newBuilder().setOid(oid)
				.setConstraint(catena.core.constraint.Constraint.newBuilder().setTypeValue(2)
						.setInt32Range(catena.core.constraint.Int32RangeConstraint.newBuilder().setMaxValue(max)))).build();
	}

	/**
	 * A struct element with the single field x, as used for linked's elements.
	 */
	static StructValue.Builder x(int value) {
		return StructValue.newBuilder().putFields("x", StructField.newBuilder().setValue(i(value)).build());
	}

	/**
	 * A Catena service in slot 1 with what the share side can't send: language packs, a command, the
	 * multi-set flag and a struct linked to a template. It records the changes asked of it.
	 */
	static class Scripted implements com.tallarix.catena.device.CatenaDevice {
		/**
		 * Served by the gRPC server made in scripted(); notifyClients on it sends push updates to
		 * the connected frame.
		 */
		final CatenaServer server = new CatenaServer();
		/**
		 * Streamed in order on every device request, so components added later appear on the next
		 * load or reload.
		 */
		final List<DeviceComponent> model = new CopyOnWriteArrayList<>();
		/**
		 * One "oid@index=value" string per set request, recorded before the gate wait; thread-safe
		 * because gRPC threads write it while the test thread reads it.
		 */
		final List<String> sets = new CopyOnWriteArrayList<>();
		/**
		 * Count 0 lets every set through at once until holdFirstChange puts in a latch of 1.
		 */
		volatile CountDownLatch gate = new CountDownLatch(0);
		volatile boolean refuse;

		/**
		 * The first component carries device-level data: multi-set off, the fr language pack, the
		 * reset command and the tpl struct that linked uses as template; then come linked, n and
		 * arr.
		 */
		Scripted() {
			model.add(DeviceComponent.newBuilder().setDevice(catena.core.device.Device.newBuilder().setMultiSetEnabled(false)
					.setLanguagePacks(LanguagePacks.newBuilder().putPacks("fr", LanguagePack.newBuilder().setName("Français").putWords("n", "Nombre").build()))
					.putCommands("reset", p(ParamType.INT32, "Reset").build())
					.putParams("tpl", p(ParamType.STRUCT, "Tpl").putParams("x", p(ParamType.INT32, "X").build()).build())).build());
			model.add(param("/linked", p(ParamType.STRUCT_ARRAY, "Linked").setTemplateOid("tpl")
					.setValue(Value.newBuilder().setStructArrayValues(StructList.newBuilder().addStructValues(x(7)).addStructValues(x(8))))));
			model.add(param("/n", p(ParamType.INT32, "N").setValue(i(1))));
			model.add(param("/arr", p(ParamType.INT32_ARRAY, "Arr").setValue(Value.newBuilder().setInt32ArrayValues(Int32List.newBuilder().addAllInts(List.of(1, 2, 3))))));
			// Registered in slot 1 only; refusedLoad relies on slot 5 being absent.
			server.addDevice(1, this);
		}

		void push(DeviceComponent.Builder component) {
			server.notifyClients(PushUpdates.newBuilder().setSlot(1).setDeviceComponent(component).build());
		}

		public void start() {
		}

		public void stop() {
		}

		/**
		 * Request and claims are ignored: every device request gets the whole model, then
		 * completion.
		 */
		public void deviceRequest(DeviceRequestPayload request, StreamObserver<DeviceComponent> out, Map<String, Object> claims) {
			model.forEach(out::onNext);
			out.onCompleted();
		}

		/**
		 * Completes with no payload; no test here fetches an external object from this service.
		 */
		public void externalObjectRequest(ExternalObjectRequestPayload request, StreamObserver<ExternalObjectPayload> out, Map<String, Object> claims) {
			out.onCompleted();
		}

		public void setValue(SetValuePayload request, StreamObserver<Empty> out, Map<String, Object> claims) {
			Value v = request.getValue();
			// Int arrays are shown as a list such as [4, 5, 6], anything else as its int32 value.
			sets.add(request.getOid() + "@" + request.getElementIndex() + "=" + (v.hasInt32ArrayValues() ? v.getInt32ArrayValues().getIntsList() : v.getInt32Value()));
			try {
				gate.await();
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the serving thread can still see it.
				Thread.currentThread().interrupt();
			}
			// Refusal is checked after the gate, so a held request is refused only once released.
			if (refuse) {
				out.onError(Status.PERMISSION_DENIED.asRuntimeException());
			} else {
				out.onNext(Empty.getDefaultInstance());
				out.onCompleted();
			}
		}
	}
}
