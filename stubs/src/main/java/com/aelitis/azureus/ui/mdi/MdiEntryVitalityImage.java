/* Stand-in for the host client (not the real host): a clickable image beside a sidebar entry. */
package com.aelitis.azureus.ui.mdi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MdiEntryVitalityImage
{
	private final MdiEntry entry;

	private final String imageID;

	private volatile boolean visible = true;

	private final List<MdiEntryVitalityImageListener> listeners = new CopyOnWriteArrayList<MdiEntryVitalityImageListener>();

	MdiEntryVitalityImage(MdiEntry entry, String imageID) {
		this.entry = entry;
		this.imageID = imageID;
	}

	public String getImageID() {
		return imageID;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		entry.refresh();
	}

	public void addListener(MdiEntryVitalityImageListener l) {
		listeners.add(l);
	}

	/**
	 * Listeners always hear 0, 0 in this stub; the host client passes the click's position.
	 */
	public void click() {
		for (MdiEntryVitalityImageListener l : listeners) {
			l.mdiEntryVitalityImage_clicked(0, 0);
		}
	}
}
