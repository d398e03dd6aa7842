/* Stand-in for the host client (not the real host): a failed transcoding step. */
package com.aelitis.azureus.core.devices;

public class TranscodeException
	extends Exception
{
	public TranscodeException(String message) {
		super(message);
	}

	public TranscodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
