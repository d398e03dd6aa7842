/* Stand-in for the host client (not the real host): a part of the core. */
package com.aelitis.azureus.core;

public interface AzureusCoreComponent
{
}
