/* Stand-in for the host client (not the real host): a listener's refusal to let a download go. */
package org.gudy.azureus2.core3.global;

public class GlobalManagerDownloadRemovalVetoException
	extends Exception
{
	public GlobalManagerDownloadRemovalVetoException(String message) {
		super(message);
	}
}
