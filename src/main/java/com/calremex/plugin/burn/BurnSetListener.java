package com.calremex.plugin.burn;

/**
 * Callbacks a BurnSet makes to its listeners when its items, size, title, lock or readiness
 * change.
 */
public interface BurnSetListener
{
	public void burnItemAdded(BurnItem item);

	public void burnItemRemoved(BurnItem item);

	public void burnItemsReordered(BurnSet burnset);

	public void burnSizeChanged(BurnSet burnset);

	public void burnSetTitleChange(String newTitle);

	public void burnSetLockChanged(BurnSet burnset, boolean locked);

	public void readyToBurnChanged(BurnSet burnset, boolean readyToBurn);
}
