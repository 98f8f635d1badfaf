// Stand-in for the Catena SDK's token validation helper, written from this project's calls.
package com.tallarix.catena.oauth;

import com.tallarix.oauth.IOAuthConfig;
import com.tallarix.oauth.OAuthUtils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.JwtParser;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

/**
 * Checks bearer tokens against the public key of an OAuth config.
 */
public class JwtOAuthValidationUtils {

	private final JwtParser parser;

	/**
	 * @throws IllegalArgumentException when the config holds no usable RSA public key
	 */
	public JwtOAuthValidationUtils(IOAuthConfig config) {
		try {
			this.parser = OAuthUtils.createParser(config);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw new IllegalArgumentException("OAuth config has no usable RSA public key", e);
		}
	}

	/**
	 * The claims of a valid token: signed with the configured key and not expired.
	 *
	 * @param authorizationHeader {@code Bearer <token>}
	 * @return the token's claims
	 * @throws JwtException when the header is missing or the token is malformed, badly signed or
	 *         expired
	 */
	public Map<String, Object> validate(String authorizationHeader) throws JwtException {
		Claims claims = OAuthUtils.getAuthClaims(authorizationHeader, parser);
		if (claims == null) {
			throw new JwtException("No bearer token");
		}
		return claims;
	}
}
