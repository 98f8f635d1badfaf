// Stand-in for the host's session manager, written from this project's calls.
package com.tallarix.oauth;

/**
 * Holds the current user session, which the host sets on sign-in and clears on sign-out.
 */
public final class OAuthSessionManager {

	private static final OAuthSessionManager instance = new OAuthSessionManager();

	private volatile UserSession currentSession;

	public static OAuthSessionManager getInstance() {
		return instance;
	}

	private OAuthSessionManager() { }

	/**
	 * @return the signed-in session, or null when nobody is signed in
	 */
	public UserSession getCurrentSession() {
		return currentSession;
	}

	public void setCurrentSession(UserSession session) {
		this.currentSession = session;
	}
}
