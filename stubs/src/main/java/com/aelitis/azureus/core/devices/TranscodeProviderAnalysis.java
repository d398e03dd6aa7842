/* Stand-in for the host client (not the real host): what analysing a source found. */
package com.aelitis.azureus.core.devices;

public class TranscodeProviderAnalysis
{
	private final boolean video;

	TranscodeProviderAnalysis(boolean video) {
		this.video = video;
	}

	public boolean foundVideoStream() {
		return video;
	}
}
