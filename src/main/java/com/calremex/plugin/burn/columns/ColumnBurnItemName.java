/*
 * Table column that shows each burn item's title. refresh writes item.getTitle() into the cell,
 * and a cell with no data source keeps whatever text it had.
 */
package com.calremex.plugin.burn.columns;

import com.calremex.plugin.burn.BurnItem;

import org.gudy.azureus2.plugins.ui.tables.TableCell;
import org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener;
import org.gudy.azureus2.plugins.ui.tables.TableColumn;

public class ColumnBurnItemName implements TableCellRefreshListener
{
	public static final String COLUMN_ID = "BurnItemName";

	private static final int WIDTH = 300;

	public ColumnBurnItemName(TableColumn column) {
		column.initialize(1, -2, WIDTH);
		column.setRefreshInterval(-3);
		column.addListeners(this);
	}

	/* (non-Javadoc)
	 * @see org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener#refresh(org.gudy.azureus2.plugins.ui.tables.TableCell)
	 */
	public void refresh(TableCell cell) {
		BurnItem item = (BurnItem)cell.getDataSource();
		if (item != null) {
			cell.setText(item.getTitle());
		}
	}

}
