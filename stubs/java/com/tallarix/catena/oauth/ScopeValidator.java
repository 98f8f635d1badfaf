// Stand-in for the Catena SDK's scope validator interface, written from this project's calls.
package com.tallarix.catena.oauth;

/**
 * Decides what a caller may do from the scopes it holds. A scope {@code s} is read access;
 * its write form {@code s:w} is read and write access.
 */
public interface ScopeValidator {

	/** Suffix of the write form of a scope. */
	String WRITE_SUFFIX = ":w";

	/**
	 * @return true when exactly this scope is held
	 */
	boolean isInScope(String scope);

	/**
	 * @return true when the scope or its write form is held
	 */
	default boolean isReadable(String scope) {
		return isInScope(scope) || isWritable(scope);
	}

	/**
	 * @return true only when the write form of the scope is held
	 */
	default boolean isWritable(String scope) {
		return isInScope(scope + WRITE_SUFFIX);
	}
}
