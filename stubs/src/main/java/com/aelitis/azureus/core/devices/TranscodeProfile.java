/* Stand-in for the host client (not the real host): a conversion profile read from a profile file. */
package com.aelitis.azureus.core.devices;

public class TranscodeProfile
{
	public String getName() {
		return null;
	}
}
