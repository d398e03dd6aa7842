/* Stand-in for the host client (not the real host): table context menus and the columns registered for plug-in table views. */
package org.gudy.azureus2.plugins.ui.tables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.ui.menus.MenuItem;

/**
 * Covers only context menus and column registration, a small part of the host's TableManager.
 */
public class TableManager
{
	private final List<MenuItem> items = new CopyOnWriteArrayList<MenuItem>();

	private final Map<String, TableColumnCreationListener> columns = new ConcurrentHashMap<String, TableColumnCreationListener>();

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
		columns.put(dataSourceType.getName() + "/" + columnID, l);
	}

	public void unregisterColumn(Class<?> dataSourceType, String columnID, TableColumnCreationListener l) {
		columns.remove(dataSourceType.getName() + "/" + columnID, l);
	}

	/**
	 * The listener registered for the column of that data source type, or null.
	 */
	public TableColumnCreationListener getColumnCreationListener(Class<?> dataSourceType, String columnID) {
		return columns.get(dataSourceType.getName() + "/" + columnID);
	}
}
