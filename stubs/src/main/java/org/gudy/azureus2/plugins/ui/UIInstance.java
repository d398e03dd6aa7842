/* Stand-in for the host client (not the real host): a user interface attached to the host. */
package org.gudy.azureus2.plugins.ui;

public interface UIInstance
{
}
