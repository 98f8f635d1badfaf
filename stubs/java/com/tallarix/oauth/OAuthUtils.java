// Stand-in for the host's OAuth helper class, written from this project's calls.
package com.tallarix.oauth;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Builds token parsers from an OAuth configuration and reads the claims of an authorization header.
 */
public final class OAuthUtils {

	private static final String BEARER = "Bearer ";

	private OAuthUtils() { }

	/**
	 * A parser that accepts only tokens signed with the config's RSA public key and not expired.
	 *
	 * @throws InvalidKeySpecException when the public key is not a Base64 X.509 RSA key
	 */
	public static JwtParser createParser(IOAuthConfig config) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] der;
		try {
			der = Base64.getDecoder().decode(config.getPublicKey());
		} catch (IllegalArgumentException e) {
			throw new InvalidKeySpecException("Public key is not Base64", e);
		}
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		return Jwts.parser().verifyWith(key).build();
	}

	/**
	 * The verified claims of an authorization header, {@code Bearer <token>}.
	 *
	 * @return null when the header is null or empty
	 * @throws io.jsonwebtoken.JwtException when the token is malformed, badly signed or expired
	 */
	public static Claims getAuthClaims(String authorizationHeader, JwtParser parser) {
		if (authorizationHeader == null || authorizationHeader.isBlank()) {
			return null;
		}
		String token = authorizationHeader.startsWith(BEARER) ? authorizationHeader.substring(BEARER.length()) : authorizationHeader;
		return parser.parseSignedClaims(token).getPayload();
	}
}
