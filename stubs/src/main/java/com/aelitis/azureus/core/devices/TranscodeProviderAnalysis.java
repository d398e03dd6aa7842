/* Stand-in for the host client (not the real host): what analysing a source found. */
package com.aelitis.azureus.core.devices;

public class TranscodeProviderAnalysis
{
	public boolean foundVideoStream() {
		return false;
	}
}
