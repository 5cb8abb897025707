package com.valratro.utils.system;

/**
 * Must implement ContextSingleton to get access to current context
 */

public interface AccountProvider {

	/**
	 * Retrieves current account id hash.
	 */
	public String getAccountId();
}
