/* Stand-in for the host client (not the real host): the sidebar and its content area. */
package com.aelitis.azureus.ui.mdi;

import com.aelitis.azureus.ui.common.viewtitleinfo.ViewTitleInfo;

public class MultipleDocumentInterface
{
	public MdiEntry createEntryFromSkinRef(String parentID, String id, String skinRef, String title,
			ViewTitleInfo titleInfo, Object params, boolean closeable, String preferredAfterID) {
		return null;
	}

	public MdiEntry getEntry(String id) {
		return null;
	}

	public void showEntry(MdiEntry entry) {
	}

	public boolean showEntryByID(String id) {
		return false;
	}

	public boolean showEntryByID(String id, Object datasource) {
		return false;
	}

	public void addListener(MdiEntryLoadedListener l) {
	}

	public void removeListener(MdiEntryLoadedListener l) {
	}
}
