/* Stand-in for the host client (not the real host): hears the device manager's events. */
package com.aelitis.azureus.core.devices;

public interface DeviceManagerListener
{
	public void deviceAdded(Device device);

	public void deviceChanged(Device device);

	public void deviceAttentionRequest(Device device);

	public void deviceRemoved(Device device);

	public void deviceManagerLoaded();
}
