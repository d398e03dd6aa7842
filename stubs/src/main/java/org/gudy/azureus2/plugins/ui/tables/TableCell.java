/* Stand-in for the host client (not the real host): a cell of a plug-in table view. */
package org.gudy.azureus2.plugins.ui.tables;

public class TableCell
{
	private final Object dataSource;

	private String text = "";

	private long sortValue = Long.MIN_VALUE;

	private boolean valid;

	public TableCell(Object dataSource) {
		this.dataSource = dataSource;
	}

	public Object getDataSource() {
		return dataSource;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		valid = true;
	}

	public long getSortValue() {
		return sortValue;
	}

	/**
	 * Gives true when the value changed.
	 */
	public boolean setSortValue(long value) {
		boolean changed = value != sortValue;
		sortValue = value;
		return changed;
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
	}
}
