/*
 * Table column that shows each burn item's position in the list, starting from 1.
 */
package com.calremex.plugin.burn.columns;

import com.calremex.plugin.burn.BurnItem;

import org.gudy.azureus2.plugins.ui.tables.TableCell;
import org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener;
import org.gudy.azureus2.plugins.ui.tables.TableColumn;

public class ColumnBurnOrder
	implements TableCellRefreshListener
{
	public static final String COLUMN_ID = "BurnOrder";

	private static final int WIDTH = 50;

	public ColumnBurnOrder(TableColumn column) {
		column.initialize(3, -2, WIDTH);
		column.addListeners(this);
	}

	/* (non-Javadoc)
	 * @see org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener#refresh(org.gudy.azureus2.plugins.ui.tables.TableCell)
	 */
	public void refresh(TableCell cell) {
		BurnItem item = (BurnItem)cell.getDataSource();
		if (item != null) {
			// indexOf counts from zero, so index 0 is shown as "1".
			int i = item.indexOf();
			// The text is rewritten only when setSortValue returns true or the cell is not valid,
			// which skips redundant updates.
			if (cell.setSortValue(i) || !cell.isValid()) {
				cell.setText("" + (i + 1));
			}
		}
	}

}
