// Stand-in for the host's OAuth configuration interface, written from this project's calls.
package com.tallarix.oauth;

/**
 * The OAuth settings of a host: the public key that access tokens are signed with.
 */
public interface IOAuthConfig {

	/**
	 * @return the Base64 of the X.509-encoded RSA public key that verifies token signatures
	 */
	String getPublicKey();
}
