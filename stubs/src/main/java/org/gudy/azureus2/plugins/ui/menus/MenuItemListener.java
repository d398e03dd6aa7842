/* Stand-in for the host client (not the real host): hears a menu item chosen. */
package org.gudy.azureus2.plugins.ui.menus;

public interface MenuItemListener
{
	public void selected(MenuItem menu, Object target);
}
