/* Stand-in for the host client (not the real host): the converted form of a source file on a device. */
package com.aelitis.azureus.core.devices;

import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;

public class TranscodeFile
{
	public String getName() {
		return null;
	}

	public String getProfileName() {
		return null;
	}

	public DiskManagerFileInfo getSourceFile() throws TranscodeException {
		return null;
	}

	public DiskManagerFileInfo getTargetFile() throws TranscodeException {
		return null;
	}

	public boolean isComplete() {
		return false;
	}

	public boolean isDeleted() {
		return false;
	}

	public TranscodeJob getJob() {
		return null;
	}

	public void delete(boolean deleteContents) throws TranscodeException {
	}

	public long getEstimatedTranscodeSize() {
		return 0;
	}

	public long getDurationMillis() {
		return 0;
	}
}
