/*
 * Maps parameters to scope names and checks them against a ScopeValidator. It also builds a
 * validator for a user session from the session's OAuth claims. getScopeValidator caches the built
 * validator in the session under "scope", so later calls return it without parsing the token
 * again. isReadable and isWritable always compute a default scope when a parameter has none
 * configured.
 */
package com.tallarix.gear.catena.proxy;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.catena.oauth.SimpleScopeValidator;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.AlarmTable;
import com.tallarix.gear.param.Param;
import com.tallarix.oauth.OAuthUtils;
import com.tallarix.oauth.UserSession;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtParser;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Catena-specific code for determining parameter permissions from the configuration settings
 * and for converting Catena scopes to permissions.  
 *
 */
public class ScopeUtils {

	public enum DefaultScopes {monitor, configure, operate};
	private static final String SCOPE_PROPERTY = "scope";
	
	private static ScopeUtils instance;
	
	public static ScopeUtils getInstance() {
		if (instance == null) {
			instance = new ScopeUtils();
		}
		return instance;
	}
	
	private ScopeUtils() { }
	
	public ScopeValidator getScopeValidator(UserSession session) {
		// A null session gives a null validator, the same result as missing claims or a key error
		// below.
		if (session == null) {return null;}
		
		Object scopes = session.getSessionProperty(SCOPE_PROPERTY);
		// A validator cached by an earlier call is returned as is.
		if (scopes instanceof ScopeValidator) {
			return (ScopeValidator) scopes;
		} else {
			
            try{
                // Parse and verify the authorization token of the session
                JwtParser parser = OAuthUtils.createParser(session.getOAuthConfig());
                Claims claims = OAuthUtils.getAuthClaims(session.getAuthorizationHeader(), parser);
                
                // No claims means no validator, and nothing is cached, so the token is parsed
                // again on the next call.
                if (claims == null) {return null;}

                Object scope = claims.get(SCOPE_PROPERTY);
                // A scope claim that is missing or not text is treated as an empty scope string.
                if (!(scope instanceof CharSequence)) {
                    scope = "";
                }
                ScopeValidator validator = SimpleScopeValidator.getFrom(scope.toString());
                session.putSessionProperty(SCOPE_PROPERTY, validator);
                return validator;
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                return null;
            } 
		}
	}
	
	public boolean isReadable(Param<?> param, ScopeValidator scopes) {
		return scopes.isReadable(getScope(param, true));
	}
	
	public boolean isWritable(Param<?> param, ScopeValidator scopes) {
		return scopes.isWritable(getScope(param, true));
	}

	/**
	 * Get the default scope of a device; currently there is none.
	 */
	public String getDefaultScope(Device device) {
		return null;
	}
	
	/**
	 * A configured "scope" property always wins. Otherwise, with calculateDefault, a parameter
	 * that is in the minimal set, has an AlarmTable constraint, or is read-only gets "monitor",
	 * and every other parameter gets "operate". For example, a writable parameter with no property
	 * gets "operate". Without calculateDefault, the result is null.
	 */
	public String getScope(Param<?> param, boolean calculateDefault) {
		if (param == null) {
			return null;
		}
		String scope = param.getConfigProperty(SCOPE_PROPERTY);
		if (scope != null) {
			return scope;
		}
		if (calculateDefault) {
			if (param.isInMinimalSet() || param.getConstraint() instanceof AlarmTable || param.isReadOnly()) {
				return DefaultScopes.monitor.name();
			}
				
			return DefaultScopes.operate.name();
		}
		return null;
	}
	
}
