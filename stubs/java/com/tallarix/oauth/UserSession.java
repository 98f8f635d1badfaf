// Stand-in for the host's signed-in user session, written from this project's calls.
package com.tallarix.oauth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A signed-in user: the OAuth config the session's token is checked with, the authorization
 * header to send, and properties that code may cache on the session.
 */
public class UserSession {

	private final IOAuthConfig oAuthConfig;
	private final String authorizationHeader;
	private final Map<String, Object> properties = new ConcurrentHashMap<>();

	public UserSession(IOAuthConfig oAuthConfig, String authorizationHeader) {
		this.oAuthConfig = oAuthConfig;
		this.authorizationHeader = authorizationHeader;
	}

	public IOAuthConfig getOAuthConfig() {
		return oAuthConfig;
	}

	/**
	 * @return the header value, {@code Bearer <token>}
	 */
	public String getAuthorizationHeader() {
		return authorizationHeader;
	}

	public Object getSessionProperty(String name) {
		return properties.get(name);
	}

	public void putSessionProperty(String name, Object value) {
		properties.put(name, value);
	}
}
