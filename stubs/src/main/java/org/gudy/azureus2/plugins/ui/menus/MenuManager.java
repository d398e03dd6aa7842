/* Stand-in for the host client (not the real host): the menus the plug-in adds, by menu id (e.g. "sidebar.<entry id>"). */
package org.gudy.azureus2.plugins.ui.menus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuManager
{
	private final List<MenuItem> items = new CopyOnWriteArrayList<MenuItem>();

	public MenuItem addMenuItem(String menuID, String resourceKey) {
		return new MenuItem(menuID, resourceKey, null, items);
	}

	public List<MenuItem> getMenuItems(String menuID) {
		List<MenuItem> result = new ArrayList<MenuItem>();
		for (MenuItem item : items) {
			if (item.getMenuID().equals(menuID)) {
				result.add(item);
			}
		}
		return result;
	}
}
