/* Stand-in for the host client (not the real host): a column of a plug-in table view, with its cell listeners. */
package org.gudy.azureus2.plugins.ui.tables;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TableColumn
{
	public static final int INTERVAL_LIVE = -3;

	private final String name;

	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

	private int alignment;

	private int position;

	private int width;

	private int refreshInterval;

	private volatile Consumer<Object> invalidator;

	public TableColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void initialize(int alignment, int position, int width) {
		this.alignment = alignment;
		this.position = position;
		this.width = width;
	}

	public int getAlignment() {
		return alignment;
	}

	public int getPosition() {
		return position;
	}

	public int getWidth() {
		return width;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int interval) {
		refreshInterval = interval;
	}

	/**
	 * Takes an object implementing any of the cell listener interfaces.
	 */
	public void addListeners(Object listener) {
		listeners.add(listener);
	}

	public List<Object> getListeners() {
		return listeners;
	}

	/**
	 * The table view showing this column refreshes that row's cell at once.
	 */
	public void invalidateCell(Object dataSource) {
		if (invalidator != null) {
			invalidator.accept(dataSource);
		}
	}

	public void setInvalidator(Consumer<Object> invalidator) {
		this.invalidator = invalidator;
	}
}
