package com.tallarix.gear.catena.frame;

import com.tallarix.oauth.OAuthSessionManager;
import com.tallarix.oauth.UserSession;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

/**
 * Puts the signed-in session's authorization header on each call as {@code authorization}
 * metadata, so a Catena service that checks tokens knows the caller. When nobody is signed in,
 * calls go out without it. The session is read as each call starts, so a later sign-in counts.
 */
public class OAuthClientInterceptor implements ClientInterceptor {

	private static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

	@Override
	public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
		return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
			@Override
			public void start(Listener<RespT> responseListener, Metadata headers) {
				String header = getAuthorizationHeader();
				if (header != null && !header.isEmpty()) {
					headers.put(AUTHORIZATION, header);
				}
				super.start(responseListener, headers);
			}
		};
	}

	private static String getAuthorizationHeader() {
		UserSession session = OAuthSessionManager.getInstance().getCurrentSession();
		return session == null ? null : session.getAuthorizationHeader();
	}
}
