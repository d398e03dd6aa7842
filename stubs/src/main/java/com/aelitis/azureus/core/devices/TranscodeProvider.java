/* Stand-in for the host client (not the real host): a transcoder and its profiles. */
package com.aelitis.azureus.core.devices;

import java.io.File;

public class TranscodeProvider
{
	public int getID() {
		return 1;
	}

	public TranscodeProfile addProfile(File file) throws TranscodeException {
		return null;
	}

	public TranscodeProfile getProfile(String name) {
		return null;
	}
}
