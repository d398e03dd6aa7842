/* Stand-in for the host client (not the real host): a device that takes converted files into its working directory. */
package com.aelitis.azureus.core.devices;

import java.io.File;

public class DeviceMediaRenderer
	extends Device
{
	public void setWorkingDirectory(File dir) {
	}

	public void setAlwaysCacheFiles(boolean always) {
	}

	public void setHidden(boolean hidden) {
	}

	public void setCanCopyToFolder(boolean can) {
	}

	public void setCanRemove(boolean can) {
	}

	public TranscodeFile[] getFiles() {
		return new TranscodeFile[0];
	}

	public void addListener(TranscodeTargetListener l) {
	}

	public void removeListener(TranscodeTargetListener l) {
	}
}
