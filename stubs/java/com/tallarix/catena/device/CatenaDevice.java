// Stand-in for the Catena SDK's device interface, written from this project's calls.
package com.tallarix.catena.device;

import catena.core.device.DeviceComponent;
import catena.core.device.DeviceRequestPayload;
import catena.core.externalobject.ExternalObjectPayload;
import catena.core.externalobject.ExternalObjectRequestPayload;
import catena.core.parameter.SetValuePayload;

import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.Map;

/**
 * A device that a {@link CatenaServer} serves in one slot. Each request comes with the claims of
 * the caller's token, or null when no OAuth check runs; the device answers on the observer.
 */
public interface CatenaDevice {

	void start();

	void stop();

	void deviceRequest(DeviceRequestPayload request, StreamObserver<DeviceComponent> responseObserver, Map<String, Object> claims);

	void externalObjectRequest(ExternalObjectRequestPayload request, StreamObserver<ExternalObjectPayload> responseObserver, Map<String, Object> claims);

	void setValue(SetValuePayload request, StreamObserver<Empty> responseObserver, Map<String, Object> claims);
}
