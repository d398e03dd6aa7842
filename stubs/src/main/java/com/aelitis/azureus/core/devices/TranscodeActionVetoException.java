/* Stand-in for the host client (not the real host): a listener's refusal of an action on a transcode job. */
package com.aelitis.azureus.core.devices;

public class TranscodeActionVetoException
	extends Exception
{
	public TranscodeActionVetoException(String message) {
		super(message);
	}
}
