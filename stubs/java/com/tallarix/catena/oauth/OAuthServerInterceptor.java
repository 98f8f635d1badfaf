// Stand-in for the Catena SDK's server-side OAuth interceptor, written from this project's calls.
package com.tallarix.catena.oauth;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;
import io.jsonwebtoken.JwtException;

import java.util.Map;

/**
 * Refuses calls without a valid {@code authorization: Bearer <token>} header with UNAUTHENTICATED,
 * and runs the others with the token's claims in {@link #CLAIMS_CONTEXT_KEY}.
 */
public class OAuthServerInterceptor implements ServerInterceptor {

	/** The claims of the caller's token; null in calls that no interceptor checked. */
	public static final Context.Key<Map<String, Object>> CLAIMS_CONTEXT_KEY = Context.key("catena-oauth-claims");

	static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

	private final JwtOAuthValidationUtils validator;

	public OAuthServerInterceptor(JwtOAuthValidationUtils validator) {
		this.validator = validator;
	}

	@Override
	public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers, ServerCallHandler<ReqT, RespT> next) {
		Map<String, Object> claims;
		try {
			claims = validator.validate(headers.get(AUTHORIZATION));
		} catch (JwtException | IllegalArgumentException e) {
			call.close(Status.UNAUTHENTICATED.withDescription(e.getMessage()), new Metadata());
			return new ServerCall.Listener<ReqT>() { };
		}
		Context context = Context.current().withValue(CLAIMS_CONTEXT_KEY, claims);
		return Contexts.interceptCall(context, call, headers, next);
	}
}
