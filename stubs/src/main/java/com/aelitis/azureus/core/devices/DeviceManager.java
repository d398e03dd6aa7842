/* Stand-in for the host client (not the real host): the devices and the transcoding. */
package com.aelitis.azureus.core.devices;

public class DeviceManager
{
	public void addListener(DeviceManagerListener l) {
	}

	public void removeListener(DeviceManagerListener l) {
	}

	public TranscodeManager getTranscodeManager() {
		return null;
	}

	public Device addVirtualDevice(int type, String uid, String classification, String name) {
		return null;
	}

	/**
	 * The host fires this once at start.
	 */
	public void fireLoaded() {
	}
}
