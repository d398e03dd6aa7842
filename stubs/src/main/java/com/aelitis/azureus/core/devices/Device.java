/* Stand-in for the host client (not the real host): a device known to the device manager. */
package com.aelitis.azureus.core.devices;

public class Device
{
	private final String name;

	Device(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
