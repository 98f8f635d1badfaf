// Stand-in for the Catena SDK's simple scope validator, written from this project's calls.
package com.tallarix.catena.oauth;

import java.util.Arrays;
import java.util.Set;

/**
 * A validator over a fixed set of scopes, such as a token's space-separated {@code scope} claim.
 */
public class SimpleScopeValidator implements ScopeValidator {

	private final Set<String> scopes;

	private SimpleScopeValidator(Set<String> scopes) {
		this.scopes = scopes;
	}

	/**
	 * @param scopes space-separated scopes; null or empty holds nothing
	 */
	public static SimpleScopeValidator getFrom(String scopes) {
		if (scopes == null || scopes.isBlank()) {
			return new SimpleScopeValidator(Set.of());
		}
		return new SimpleScopeValidator(Set.copyOf(Arrays.asList(scopes.trim().split("\\s+"))));
	}

	@Override
	public boolean isInScope(String scope) {
		return scope != null && scopes.contains(scope);
	}
}
