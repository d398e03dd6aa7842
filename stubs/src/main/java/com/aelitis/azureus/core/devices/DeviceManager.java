/* Stand-in for the host client (not the real host): the devices and the transcoding. */
package com.aelitis.azureus.core.devices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager
{
	private final List<DeviceManagerListener> listeners = new CopyOnWriteArrayList<DeviceManagerListener>();

	private final Map<String, DeviceMediaRenderer> devices = new HashMap<String, DeviceMediaRenderer>();

	private final TranscodeManager transcodeManager = new TranscodeManager();

	public void addListener(DeviceManagerListener l) {
		listeners.add(l);
	}

	public void removeListener(DeviceManagerListener l) {
		listeners.remove(l);
	}

	public TranscodeManager getTranscodeManager() {
		return transcodeManager;
	}

	/**
	 * The stand-in's virtual devices are media renderers; the same uid gives the same device.
	 */
	public synchronized Device addVirtualDevice(int type, String uid, String classification, String name) {
		DeviceMediaRenderer device = devices.get(uid);
		if (device == null) {
			device = new DeviceMediaRenderer(name);
			devices.put(uid, device);
		}
		return device;
	}

	/**
	 * The host fires this once at start. Listeners may remove themselves in the callback.
	 */
	public void fireLoaded() {
		for (DeviceManagerListener l : listeners) {
			l.deviceManagerLoaded();
		}
	}
}
