/* Stand-in for the host client (not the real host): a core failure. */
package com.aelitis.azureus.core;

public class AzureusCoreException
	extends RuntimeException
{
	public AzureusCoreException(String message) {
		super(message);
	}
}
