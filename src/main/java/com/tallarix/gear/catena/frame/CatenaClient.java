/*
 * Connects to a device service over gRPC and turns its server-pushed update stream into calls on a
 * CatenaGearFrame. start builds the channel lazily, either with TLS (an optional trusted
 * certificate plus an OAuth interceptor) or in plaintext, and creates a blocking stub for
 * request/response calls and an async stub for the update stream. connect opens that stream with
 * this object as its observer: each update goes to frame.pushUpdateReceived, and completion or
 * error goes to frame.connectionChanged. The receivingUpdates flag and the channel state together
 * decide isOnline. start or connect must run before the request methods, because the stubs are
 * null until then and again after close.
 */
package com.tallarix.gear.catena.frame;

import catena.core.device.ConnectPayload;
import catena.core.device.Device;
import catena.core.device.DeviceComponent;
import catena.core.device.DeviceRequestPayload;
import catena.core.device.PushUpdates;
import catena.core.externalobject.ExternalObjectPayload;
import catena.core.externalobject.ExternalObjectRequestPayload;
import catena.core.parameter.SetValuePayload;
import catena.core.service.CatenaServiceGrpc;

import io.grpc.ChannelCredentials;
import io.grpc.ConnectivityState;
import io.grpc.Grpc;
import io.grpc.InsecureChannelCredentials;
import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.net.ssl.SSLException;

public class CatenaClient implements AutoCloseable, StreamObserver<PushUpdates> {
	private final String hostname;
	private final int port;
	private CatenaServiceGrpc.CatenaServiceBlockingStub blockingStub;
	private CatenaServiceGrpc.CatenaServiceStub asyncStub;
	private ManagedChannel channel;
	/**
	 * Set true by connect and cleared by disconnect, onCompleted and onError; it keeps connect
	 * from opening a second stream and is one condition of isOnline.
	 */
	private boolean receivingUpdates = false;
	
	private CatenaGearFrame frame;
	
	private boolean useCert;

	private byte[] certBytes;

	private OAuthClientInterceptor oAuthInterceptor;
	
	public CatenaClient(String hostname, int port, CatenaGearFrame frame) {
		this(hostname, port, false, null, frame);
	}
	
	public CatenaClient(String hostname, int port, byte[] certBytes, CatenaGearFrame frame) {
		// TLS is chosen only when the certificate array is non-null and non-empty, so an empty
		// array gives a plaintext channel.
		this(hostname, port, certBytes != null && certBytes.length > 0, certBytes, frame);
	}
	
	public CatenaClient(String hostname, int port, boolean useCert, byte[] certBytes, CatenaGearFrame frame) {
		this.frame = frame;
		this.hostname = hostname;
		this.port = port;
		this.useCert = useCert;
		this.certBytes = certBytes;
	}

	public Iterator<ExternalObjectPayload> requestExternalObject(int slot, String externalObjectID) {
		return blockingStub.externalObjectRequest(ExternalObjectRequestPayload.newBuilder().setSlot(slot).setOid(externalObjectID).build());
	}

	public boolean isOnline() {
		// getState(false) reads the state without starting a connection attempt; IDLE counts as
		// online as well as READY.
		if (receivingUpdates && channel != null && !channel.isShutdown() && (channel.getState(false) == ConnectivityState.READY || channel.getState(false) == ConnectivityState.IDLE)) {
			return true;
		}
		return false;
	}

	public void start() throws SSLException{
		// The channel and stubs are rebuilt only when missing or shut down; close nulls them, so
		// the next start builds fresh ones.
		if (channel == null || channel.isShutdown()) {
			if (useCert) {
				SslContextBuilder sslContext = GrpcSslContexts.forClient();
				if (certBytes != null) {
					// Without certificate bytes the TLS context keeps the builder's default trust
					// settings.
					sslContext.trustManager(new ByteArrayInputStream(certBytes));
				}
				// The interceptor is created once and reused on every rebuilt channel.
				if (oAuthInterceptor == null) {
					oAuthInterceptor = new OAuthClientInterceptor();
				}
		        channel = NettyChannelBuilder.forAddress(hostname, port).sslContext(sslContext.build()).intercept(oAuthInterceptor).build();
			} else {
				ChannelCredentials credentials = InsecureChannelCredentials.create();
				channel = Grpc.newChannelBuilderForAddress(hostname, port, credentials).build();
			}
			// The blocking stub's message size limits are raised to Integer.MAX_VALUE, so large
			// device or external-object responses are not rejected; the async stub keeps the
			// default limits.
			blockingStub = CatenaServiceGrpc.newBlockingStub(channel).withMaxInboundMessageSize(Integer.MAX_VALUE).withMaxOutboundMessageSize(Integer.MAX_VALUE);
			asyncStub = CatenaServiceGrpc.newStub(channel);
		}
        // getState(true) asks an idle channel to begin connecting.
        channel.getState(true);  // reconnect if need be
	}
	
    public void requestSetValue(SetValuePayload request) {
    	blockingStub.setValue(request);
    }
    
    /**
     * Returns a server-streaming iterator; the components arrive as the caller iterates it.
     */
    public Iterator<DeviceComponent> requestDevice(int slot, Device.DetailLevel level) {
    	DeviceRequestPayload.Builder request = DeviceRequestPayload.newBuilder() ;
    	request.setSlot(slot);
    	request.setDetailLevel(level);
    	return blockingStub.deviceRequest(request.build());
    }
	
	public void connect(Device.DetailLevel detailLevel, String userAgent) throws SSLException {
		// Returns at once while a stream is active; the flag is set before start so a repeat call
		// cannot open a second stream.
		if (receivingUpdates) {
			return;
		}
		receivingUpdates = true;
		
		start();
		ConnectPayload.Builder request = ConnectPayload.newBuilder();
		request.setLanguage("en");
		request.setDetailLevel(detailLevel);
		request.setUserAgent(userAgent);
		// Passing this as the observer routes every update, completion or error back through
		// onNext, onCompleted and onError.
		asyncStub.connect(request.build(), this);
	}

	public void disconnect() {
		// Acts only while receiving; it shuts the channel, clears the flag and then notifies the
		// frame so its status and retry logic see the offline state.
		if (receivingUpdates) {
			try {
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			receivingUpdates = false;
			frame.connectionChanged();
		}
	}

	@Override
	public void close() throws Exception {
		if (channel != null) {
			channel.shutdownNow();
		}
		channel = null;
		blockingStub = null;
		asyncStub = null;
	}

	@Override
	public void onCompleted() {
		receivingUpdates = false;
		frame.connectionChanged();
	}

	@Override
	public void onError(Throwable t) {
		receivingUpdates = false;
		frame.connectionChanged();
	}

	@Override
	public void onNext(PushUpdates updates) {
		frame.pushUpdateReceived(updates);
	}
}
