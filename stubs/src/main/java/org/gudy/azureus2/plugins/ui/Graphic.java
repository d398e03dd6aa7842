/* Stand-in for the host client (not the real host): an image for menus. */
package org.gudy.azureus2.plugins.ui;

public interface Graphic
{
}
