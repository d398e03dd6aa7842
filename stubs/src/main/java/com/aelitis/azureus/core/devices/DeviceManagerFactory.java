/* Stand-in for the host client (not the real host): the one device manager. */
package com.aelitis.azureus.core.devices;

public class DeviceManagerFactory
{
	private static final DeviceManager singleton = new DeviceManager();

	public static DeviceManager getSingleton() {
		return singleton;
	}
}
