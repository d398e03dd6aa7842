/*
 * Sets only the column's layout and width; it adds no listeners, so it never writes cell text.
 */
package com.calremex.plugin.burn.columns;

import org.gudy.azureus2.plugins.ui.tables.TableColumn;

public class ColumnBurnItemOrigSize
{
	public static final String COLUMN_ID = "BurnOrigSize";

	private static final int WIDTH = 100;

	public ColumnBurnItemOrigSize(TableColumn column) {
		column.initialize(2, -2, WIDTH);
	}

}
