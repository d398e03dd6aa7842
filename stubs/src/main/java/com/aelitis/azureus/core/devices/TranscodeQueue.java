/* Stand-in for the host client (not the real host): the queue of conversions, run one at a time. */
package com.aelitis.azureus.core.devices;

import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;

public class TranscodeQueue
{
	public TranscodeJob add(DeviceMediaRenderer target, TranscodeProfile profile,
			DiskManagerFileInfo file, boolean stream) throws TranscodeException {
		return null;
	}

	/**
	 * The jobs, for the host's transcodes page.
	 */
	public TranscodeJob[] getJobs() {
		return new TranscodeJob[0];
	}

	public void addListener(TranscodeQueueListener l) {
	}

	public void removeListener(TranscodeQueueListener l) {
	}

	public void addActionListener(TranscodeQueueActionListener l) {
	}

	public void removeActionListener(TranscodeQueueActionListener l) {
	}
}
