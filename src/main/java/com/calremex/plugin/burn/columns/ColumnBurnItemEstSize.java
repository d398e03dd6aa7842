/*
 * Table column that shows each burn item's estimated size and updates when the size changes.
 * cellAdded registers this column as a listener on the cell's item, and dispose removes it, so the
 * two calls must pair up. While registered, sizeChanged invalidates that item's cell, which makes
 * refresh read the new size.
 */
package com.calremex.plugin.burn.columns;

import com.calremex.plugin.burn.BurnItem;
import com.calremex.plugin.burn.BurnItemListener;

import org.gudy.azureus2.core3.util.DisplayFormatters;
import org.gudy.azureus2.plugins.ui.tables.TableCell;
import org.gudy.azureus2.plugins.ui.tables.TableCellAddedListener;
import org.gudy.azureus2.plugins.ui.tables.TableCellDisposeListener;
import org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener;
import org.gudy.azureus2.plugins.ui.tables.TableColumn;

public class ColumnBurnItemEstSize
	implements TableCellRefreshListener, TableCellAddedListener, TableCellDisposeListener, BurnItemListener
{
	public static final String COLUMN_ID = "BurnItemEstSize";

	private static final int WIDTH = 100;
	private final TableColumn column;

	public ColumnBurnItemEstSize(TableColumn column) {
		this.column = column;
		column.initialize(2, -2, WIDTH);
		column.setRefreshInterval(-3);
		column.addListeners(this);
	}

	/* (non-Javadoc)
	 * @see org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener#refresh(org.gudy.azureus2.plugins.ui.tables.TableCell)
	 */
	public void refresh(TableCell cell) {
		BurnItem item = (BurnItem)cell.getDataSource();
		if (item != null) {
			long size = item.getEstimatedSize();
			// The sort value is the raw byte count, so rows sort by number and not by the
			// formatted text, such as "1.5 MB".
			cell.setSortValue(size);
			cell.setText(DisplayFormatters.formatByteCountToKiBEtc(size));
		}
	}

	public void cellAdded(TableCell cell) {
		BurnItem item = (BurnItem)cell.getDataSource();
		if (item != null) {
			item.addListener(this);
		}
	}

	public void dispose(TableCell cell) {
		BurnItem item = (BurnItem)cell.getDataSource();
		if (item != null) {
			item.removeListener(this);
		}
	}

	/**
	 * State changes are ignored because this column shows only the size.
	 */
	public void stateChanged(BurnItem item, int oldstate, int newstate) {
	}

	public void sizeChanged(BurnItem item) {
		// Needs the column kept by the constructor, because the item gives no cell reference.
		column.invalidateCell(item);
	}

}
