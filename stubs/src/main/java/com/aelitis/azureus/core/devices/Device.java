/* Stand-in for the host client (not the real host): a device known to the device manager. */
package com.aelitis.azureus.core.devices;

public class Device
{
	public String getName() {
		return null;
	}
}
