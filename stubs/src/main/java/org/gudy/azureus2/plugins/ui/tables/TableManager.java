/* Stand-in for the host client (not the real host): table context menus and the columns registered for plug-in table views. */
package org.gudy.azureus2.plugins.ui.tables;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.ui.menus.MenuItem;

public class TableManager
{
	private final List<MenuItem> items = new CopyOnWriteArrayList<MenuItem>();

	public TableContextMenuItem addContextMenuItem(String tableID, String resourceKey) {
		return new TableContextMenuItem(tableID, resourceKey, null, items);
	}

	public TableContextMenuItem addContextMenuItem(TableContextMenuItem parent, String resourceKey) {
		return new TableContextMenuItem(parent.getMenuID(), resourceKey, parent, parent.getItems());
	}

	public List<MenuItem> getContextMenuItems(String tableID) {
		List<MenuItem> result = new ArrayList<MenuItem>();
		for (MenuItem item : items) {
			if (item.getMenuID().equals(tableID)) {
				result.add(item);
			}
		}
		return result;
	}

	public void registerColumn(Class<?> dataSourceType, String columnID, TableColumnCreationListener l) {
	}

	public void unregisterColumn(Class<?> dataSourceType, String columnID, TableColumnCreationListener l) {
	}
}
