/* Stand-in for the host client (not the real host): the transcode queue and providers. */
package com.aelitis.azureus.core.devices;

public class TranscodeManager
{
	public TranscodeQueue getQueue() {
		return null;
	}

	public TranscodeProvider[] getProviders() {
		return new TranscodeProvider[0];
	}
}
