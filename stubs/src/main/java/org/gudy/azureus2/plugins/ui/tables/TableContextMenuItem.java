/* Stand-in for the host client (not the real host): an item of a table's context menu. */
package org.gudy.azureus2.plugins.ui.tables;

import java.util.List;

import org.gudy.azureus2.plugins.ui.menus.MenuItem;

public class TableContextMenuItem
	extends MenuItem
{
	public TableContextMenuItem(String tableID, String resourceKey, MenuItem parent, List<MenuItem> owner) {
		super(tableID, resourceKey, parent, owner);
	}
}
