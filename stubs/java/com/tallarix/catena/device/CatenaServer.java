// Stand-in for the Catena SDK's gRPC service implementation, written from this project's calls.
package com.tallarix.catena.device;

import catena.core.device.ConnectPayload;
import catena.core.device.DeviceComponent;
import catena.core.device.DeviceRequestPayload;
import catena.core.device.PushUpdates;
import catena.core.device.SlotList;
import catena.core.externalobject.ExternalObjectPayload;
import catena.core.externalobject.ExternalObjectRequestPayload;
import catena.core.parameter.SetValuePayload;
import catena.core.service.CatenaServiceGrpc;

import com.google.protobuf.Empty;
import com.tallarix.catena.oauth.OAuthServerInterceptor;

import io.grpc.Status;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Catena service: keeps devices by slot, hands requests to the device of their slot with the
 * caller's claims, and keeps every Connect stream open for push updates.
 */
public class CatenaServer extends CatenaServiceGrpc.CatenaServiceImplBase {

	private final Map<Integer, CatenaDevice> devices = new ConcurrentHashMap<>();
	private final Set<Subscriber> subscribers = ConcurrentHashMap.newKeySet();
	/** Orders slot changes against new subscribers, so each stream sees every slot exactly once. */
	private final Object slotLock = new Object();

	public void addDevice(int slot, CatenaDevice device) {
		synchronized (slotLock) {
			devices.put(slot, device);
			notifyClients(PushUpdates.newBuilder().setSlot(slot).setSlotsAdded(SlotList.newBuilder().addSlots(slot)).build());
		}
	}

	public void removeDevice(int slot) {
		synchronized (slotLock) {
			if (devices.remove(slot) != null) {
				notifyClients(PushUpdates.newBuilder().setSlot(slot).setSlotsRemoved(SlotList.newBuilder().addSlots(slot)).build());
			}
		}
	}

	/**
	 * Send an update to every open Connect stream.
	 */
	public void notifyClients(PushUpdates update) {
		for (Subscriber subscriber : subscribers) {
			subscriber.send(update);
		}
	}

	@Override
	public void connect(ConnectPayload request, StreamObserver<PushUpdates> responseObserver) {
		Subscriber subscriber = new Subscriber(responseObserver);
		if (responseObserver instanceof ServerCallStreamObserver<PushUpdates> call) {
			call.setOnCancelHandler(() -> subscribers.remove(subscriber));
		}
		// Registered and sent the current slots under its own lock, so no push overtakes that list.
		synchronized (slotLock) {
			synchronized (subscriber) {
				subscribers.add(subscriber);
				subscriber.send(PushUpdates.newBuilder().setSlotsAdded(SlotList.newBuilder().addAllSlots(new TreeSet<>(devices.keySet()))).build());
			}
		}
	}

	@Override
	public void deviceRequest(DeviceRequestPayload request, StreamObserver<DeviceComponent> responseObserver) {
		CatenaDevice device = deviceIn(request.getSlot(), responseObserver);
		if (device != null) {
			device.deviceRequest(request, responseObserver, claims());
		}
	}

	@Override
	public void externalObjectRequest(ExternalObjectRequestPayload request, StreamObserver<ExternalObjectPayload> responseObserver) {
		CatenaDevice device = deviceIn(request.getSlot(), responseObserver);
		if (device != null) {
			device.externalObjectRequest(request, responseObserver, claims());
		}
	}

	@Override
	public void setValue(SetValuePayload request, StreamObserver<Empty> responseObserver) {
		CatenaDevice device = deviceIn(request.getSlot(), responseObserver);
		if (device != null) {
			device.setValue(request, responseObserver, claims());
		}
	}

	/**
	 * The claims that the OAuth interceptor put in this call's context; null when none ran.
	 */
	private static Map<String, Object> claims() {
		return OAuthServerInterceptor.CLAIMS_CONTEXT_KEY.get();
	}

	/**
	 * The device of a slot, or null after answering NOT_FOUND.
	 */
	private CatenaDevice deviceIn(int slot, StreamObserver<?> responseObserver) {
		CatenaDevice device = devices.get(slot);
		if (device == null) {
			responseObserver.onError(Status.NOT_FOUND.withDescription("No device in slot " + slot).asRuntimeException());
		}
		return device;
	}

	/**
	 * One open Connect stream. A StreamObserver is not thread-safe, so sends are serialised.
	 */
	private final class Subscriber {
		private final StreamObserver<PushUpdates> observer;

		Subscriber(StreamObserver<PushUpdates> observer) {
			this.observer = observer;
		}

		synchronized void send(PushUpdates update) {
			try {
				observer.onNext(update);
			} catch (RuntimeException e) {
				// the call is closed or cancelled: drop the stream
				subscribers.remove(this);
			}
		}
	}
}
