/*
 * Bridges one local Device into a CatenaServer at a fixed slot. start() attaches two listeners to
 * the device, then registers the proxy with the server. Parameter changes become protobuf Values
 * that are sent to clients as PushUpdates, and an "EO_CHANGED" property update sends the changed
 * external object as a shared constraint. Device, external-object and set-value requests are
 * answered through the caller's StreamObserver, with writes checked against a ScopeValidator built
 * from the request claims. stop() removes the slot from the server and then detaches the
 * listeners.
 */
package com.tallarix.gear.catena.proxy;

import catena.core.device.DeviceComponent;
import catena.core.device.DeviceRequestPayload;
import catena.core.device.PushUpdates;
import catena.core.externalobject.ExternalObjectPayload;
import catena.core.externalobject.ExternalObjectRequestPayload;
import catena.core.parameter.DataPayload;
import catena.core.parameter.Float32List;
import catena.core.parameter.Int32List;
import catena.core.parameter.SetValuePayload;
import catena.core.parameter.StringList;
import catena.core.parameter.Value;

import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.tallarix.catena.device.CatenaDevice;
import com.tallarix.catena.device.CatenaServer;
import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.catena.oauth.SimpleScopeValidator;
import com.tallarix.gear.catena.device.DeviceSerializer;
import com.tallarix.gear.catena.device.constraint.ConstraintSerializer;
import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener2;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.ArrayParamListener;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatenaProxyDevice implements CatenaDevice {

	private static Logger log = LoggerFactory.getLogger(CatenaProxyDevice.class); 
			
	private CatenaServer server;
	private Device device;
	/**
	 * Slot number stamped on every PushUpdates this proxy sends, and the key used to add it to and
	 * remove it from the server.
	 */
	private int slot;
	/**
	 * Both listener fields stay null until init() runs, which lets stop() tell whether there is
	 * anything to detach.
	 */
	private ArrayParamListener listener;
	private DeviceListener2 deviceListener;
	
	/**
	 * Only stores references; nothing is attached to the device until start() calls init().
	 */
	public CatenaProxyDevice(CatenaServer server, int slot, Device device) {
		this.device = device;
		this.server = server;
		this.slot = slot;
	}
	
	/**
	 * Determine what scope validator to use to enforce security on access requests.  The
	 * scope is taken from the claims of the authorization header; without claims every
	 * scope is allowed.
	 */
	protected ScopeValidator getScopes(Map<String, Object> claims) {
		// A null claims map gives the allow-all validator. When claims are present but hold no
		// "scope" entry, null is passed to SimpleScopeValidator.getFrom instead, so an absent
		// scope claim is not treated like absent claims.
		ScopeValidator scopes = claims != null ? SimpleScopeValidator.getFrom(claims.get("scope") == null ? null : claims.get("scope").toString()) : InsecureScopeValidator.getInstance();
		return scopes;
	}
	
	
	/**
	 * Each call creates new listeners and overwrites the fields, so stop() detaches only the most
	 * recently added pair.
	 */
	public void init() {
		addArrayParamListener();
		addExternalObjectChangeListener();
	}

	/**
	 * Watch for the device property that signals a changed external object and
	 * push that external object to listeners.
	 */
	private void addExternalObjectChangeListener() {
		deviceListener = new DeviceListener2() {

			@Override
			public void statusChanged(Device device) {}
			@Override
			public void deviceChanged(Device device) {}
			@Override
			public void deviceClosed(Device device) {}

			@Override
			public void propertyUpdated(String propertyName, Object oldValue, Object newValue) {
				// The property's new value is taken as the Integer ID of the changed external
				// object and unboxed to int.
				if ("EO_CHANGED".equals(propertyName)) {
					int eoID = (Integer) newValue;
					pushExternalObject(eoID);
				}
			}
			
		};
		device.addDeviceListener(deviceListener);
	}
	
	
	/**
	 * Add the listener to we can watch for changes to a parameter value
	 * so we can broadcast that change to listeners 
	 */
	private void addArrayParamListener() {
		listener = new ArrayParamListener() {

			@Override
			public void paramChanged(Param<?> param) {
				// Whole-parameter change: scalar parameters are sent as element 0, array
				// parameters as a full list.
				pushParamValue(param);
			}

			@Override
			public void paramChanged(Param<?> param, int index) {
				// Change of a single element of an array parameter, sent with that element's
				// index.
				pushParamValue(param, index);
			}
			
		};
		device.addAllParamChangeListener(listener);
	}
	
	/**
	 * Push a single parameter value
	 */
	protected void pushParamValue(Param<?> param, int index) {

		Value.Builder value = Value.newBuilder();
		
		// getValue(index) reads one element. Int and float values arrive as Number and are
		// narrowed to int32 or float32.
		if (param instanceof ParamInt) {
			value.setInt32Value(((ParamInt)param).getValue(index).intValue());
		} else if (param instanceof ParamString) {
			value.setStringValue(((ParamString)param).getValue(index));
		} else if (param instanceof ParamFloat) {
			value.setFloat32Value(((ParamFloat)param).getValue(index).floatValue());
		} else {
			// Any parameter type other than int, string or float is dropped here, so nothing is
			// pushed for it.
			value = null;
		}
		
		if (value != null) {
			pushParamValue(param.getOid(), index, value.build());
		}
	
	}
	
	/**
	 * Copies element by element into a list sized to the array. intValue() truncates, so a Double
	 * 1.9 becomes 1. A null element would fail at intValue().
	 */
	protected Collection<Integer> convertToInt(Number[] value) {
		ArrayList<Integer> list = new ArrayList<Integer> (value.length);
		for (int i=0; i<value.length; i++) {
			list.add(value[i].intValue());
		}
		return list;
	}
	
	/**
	 * floatValue() narrows each Number, so a Double 0.1 becomes the nearest float value.
	 */
	protected Collection<Float> convertToFloat(Number[] value) {
		ArrayList<Float> list = new ArrayList<Float> (value.length);
		for (int i=0; i<value.length; i++) {
			list.add(value[i].floatValue());
		}
		return list;
	}
	
	protected Collection<String> convertToString(String[] value) {
		ArrayList<String> list = new ArrayList<String> (value.length);
		for (int i=0; i<value.length; i++) {
			list.add(value[i]);
		}
		return list;
	}
	
	/**
	 * Push a single parameter value (or array value) depending on the parameter type
	 */
	protected void pushParamValue(Param<?> param) {

		// Scalar parameters reuse the indexed path with index 0, so they go out with elementIndex
		// 0 rather than -1.
		if (!param.isArrayParameter()) {
			pushParamValue(param, 0);
		} else {
			
			Value.Builder value = Value.newBuilder();
			
			if (param instanceof ParamInt) {
				value.setInt32ArrayValues(Int32List.newBuilder().addAllInts(convertToInt(((ParamInt)param).getValue())));
			} else if (param instanceof ParamString) {
				value.setStringArrayValues(StringList.newBuilder().addAllStrings(convertToString(((ParamString)param).getValue())));
			} else if (param instanceof ParamFloat) {
				value.setFloat32ArrayValues(Float32List.newBuilder().addAllFloats(convertToFloat(((ParamFloat)param).getValue())));
			} else {
				value = null;
			}			
			
			if (value != null) {
				// A null index marks the value as the whole array. It is encoded as elementIndex
				// -1 below.
				pushParamValue(param.getOid(), null, value.build());
			}
		}
	}
	
	/**
	 * Push a value update to listeners
	 */
	protected void pushParamValue(ObjectID oid, Integer index, Value value) {
		// Guard for a null Value. The overloads here only call this with a built Value.
		if (value == null) {
			return;
		}
		
		PushUpdates.Builder push = PushUpdates.newBuilder();
		push.setSlot(slot);

		PushUpdates.PushValue.Builder pushValue = PushUpdates.PushValue.newBuilder();
		pushValue.setOid(oid.toString());
		// A negative element index means "whole value". setValue reads it the same way, treating
		// any index below 0 as a whole-value change.
		if (index != null) {
			pushValue.setElementIndex(index);
		} else {
			pushValue.setElementIndex(-1);
		}
		pushValue.setValue(value);
		
		push.setValue(pushValue);
		
		// The slot set above tells receivers which shared device the update belongs to.
		server.notifyClients(push.build());
		
	}

	@Override
	public void start() {
		// Listeners are attached before the proxy is registered, so changes are already forwarded
		// by the time clients can reach the slot.
		init();
		server.addDevice(slot, this);

	}

	@Override
	public void stop() {
		server.removeDevice(slot);
		// The null checks let stop() run on a proxy whose init() never ran.
		if (listener != null) {
			device.removeAllParamChangeListener(listener);
		}
		if (deviceListener != null) {
			device.removeDeviceListener(deviceListener);
		}
	}

	@Override
	public void deviceRequest(DeviceRequestPayload request, StreamObserver<DeviceComponent> responseObserver, Map<String, Object> claims) {
		long t = System.currentTimeMillis();
		// Streams the device's components through the observer, filtered by the caller's scopes.
		// The stream is closed here once the serializer returns.
		DeviceSerializer.getInstance().streamDevice(device, request, responseObserver, getScopes(claims));
		responseObserver.onCompleted();
		long time = System.currentTimeMillis() - t;
		System.out.println("TOOK " + time + " ms");
	}

	@Override
	public void externalObjectRequest(ExternalObjectRequestPayload request, StreamObserver<ExternalObjectPayload> responseObserver, Map<String, Object> claims) {
		
		int type;
		String strOid = request.getOid();
		// A missing or empty OID is rejected before parsing. The observer gets onError and nothing
		// else.
		if (strOid == null || strOid.isEmpty()) {
			responseObserver.onError(new IllegalArgumentException("OID is null or empty"));
			return;
		}
		ObjectID oid = OIDUtils.getFrom(strOid);
		// Only OIDs that have an integer form are accepted, because the lookup below goes through
		// getOldOID().
		if (!oid.hasIntOID()) {
			responseObserver.onError(new IllegalArgumentException("Integer OIDs are required for legacy external objects"));
			return;
		}
		try {
			ExternalObject eo = device.getExternalObject(oid.getOldOID());
			if (eo == null) {
				responseObserver.onError(new ExternalObjectException(oid, "not found"));
				return;
			}
			type = eo.getObjectType();
			ExternalObjectPayload.Builder payload = ExternalObjectPayload.newBuilder();
			// The response carries the object's raw bytes from getBytes(false), plus its type as
			// the string metadata entry "eo-type".
			payload.setPayload(DataPayload.newBuilder().setPayload(ByteString.copyFrom(eo.getBytes(false))).putMetadata("eo-type", String.valueOf(type)));
			responseObserver.onNext(payload.build());
			responseObserver.onCompleted();			
		} catch (ExternalObjectException e) {
			responseObserver.onError(e);
		}
		
	}

	private boolean isArrayValue(Value value) {
		// A value counts as an array when any one of the three list fields is set.
		return value.hasInt32ArrayValues() || value.hasFloat32ArrayValues() || value.hasStringArrayValues();
	}
	
	@Override
	public void setValue(SetValuePayload request, StreamObserver<Empty> responseObserver, Map<String, Object> claims) {
		try {
			ObjectID oid = OIDUtils.getFrom(request.getOid());
			
			Param<?> p = device.locateParam(oid);
			if (p == null) {
				// When the OID does not resolve directly, it is retried in its legacy form. A null
				// legacy OID means there is no alternative to try.
				ObjectID legacyOID = OIDUtils.getLegacyOID(oid);
				if (legacyOID != null) {
					p = device.locateParam(legacyOID);
				}
			}
			if (p != null) {
				
				ScopeValidator scopes = getScopes(claims);
				// The check uses the parameter's configured scope, or the default that ScopeUtils
				// computes for it, and does so before any change is requested.
				if (!ScopeUtils.getInstance().isWritable(p, scopes)) {
					responseObserver.onError(new IllegalArgumentException("Not authorized to write to " + oid));
					return;
				}
				
				// A list value, or an element index below 0, replaces the whole value. Otherwise
				// only the element at elementIndex is changed, for example elementIndex 2 with an
				// int32 value changes the third element.
				if (isArrayValue(request.getValue()) || request.getElementIndex() < 0) {
					((Param) p).requestChange(ValueDeserializer.deserializeValue(request.getValue()));
				} else {
					((Param) p).requestChange(ValueDeserializer.deserializeValue(request.getValue()), request.getElementIndex());
				}
			} else {
				responseObserver.onError(new IllegalArgumentException("No param " + oid));
				return;
			}
			// The empty success reply is sent only after requestChange returns without an
			// exception.
			responseObserver.onNext(Empty.newBuilder().build());
			responseObserver.onCompleted();
		} catch (ParameterEncodingException e) {
			responseObserver.onError(e);
		}
	}

	public Device getDevice() {
		return device;
	}
	
	
	
	/**
	 * Indicate that an external object has been changed.  Only constraint objects
	 * (type 1) are pushed, as a shared constraint.
	 */
	protected void pushExternalObject(int eoID) {
		try {
			ExternalObject eo = device.getExternalObject(eoID);
			// Only external objects of type 1 are pushed. A missing object or any other type
			// returns without sending anything.
			if(eo == null || eo.getObjectType() != 1) { return; }
			PushUpdates.Builder push = PushUpdates.newBuilder();
			DeviceComponent.Builder deviceComponentBuilder = DeviceComponent.newBuilder();
			DeviceComponent.ComponentConstraint.Builder componentConstraintBuilder = DeviceComponent.ComponentConstraint.newBuilder();
			// For type 1, the realized object is used as a Constraint and serialized with a null
			// second argument.
			Constraint constraint = (Constraint) eo.getRealizedObject();
			String oidString = eo.getOid().toString();
			componentConstraintBuilder.setOid(oidString);
			catena.core.constraint.Constraint serializedConstraint = ConstraintSerializer.serializeConstraint(constraint, null);
			componentConstraintBuilder.setConstraint(serializedConstraint);
			// The constraint is sent as a shared constraint keyed by the external object's OID
			// string, not attached to a parameter.
			deviceComponentBuilder.setSharedConstraint(componentConstraintBuilder.build());
			
			push.setSlot(slot);
			push.setDeviceComponent(deviceComponentBuilder.build());
			
			server.notifyClients(push.build());
		} catch (ExternalObjectException e) {
			log.error("Error pushing external object", e);
		}
	}

}
