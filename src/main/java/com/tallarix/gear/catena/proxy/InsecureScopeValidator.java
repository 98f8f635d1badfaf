package com.tallarix.gear.catena.proxy;

import com.tallarix.catena.oauth.ScopeValidator;

/**
 * A ScopeValidator that allows read and write for any scope.  
 *
 */
public class InsecureScopeValidator implements ScopeValidator {

	private static InsecureScopeValidator instance;
	public static InsecureScopeValidator getInstance() {
		if (instance == null) {
			instance = new InsecureScopeValidator();
		}
		return instance;
	}
	private InsecureScopeValidator() { }	
	
	@Override
	public boolean isInScope(String scope) { 
		return true;
	}
	
	
}
