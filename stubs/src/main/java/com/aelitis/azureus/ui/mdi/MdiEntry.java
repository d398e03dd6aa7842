/* Stand-in for the host client (not the real host): an entry of the sidebar and its view. */
package com.aelitis.azureus.ui.mdi;

import com.aelitis.azureus.ui.common.viewtitleinfo.ViewTitleInfo;

public class MdiEntry
{
	public String getId() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public void setTitle(String title) {
	}

	public void close(boolean userClosed) {
	}

	public MdiEntryVitalityImage[] getVitalityImages() {
		return new MdiEntryVitalityImage[0];
	}

	public MdiEntryVitalityImage addVitalityImage(String imageID) {
		return null;
	}

	public void addListener(MdiEntryDropListener l) {
	}

	public void addListener(MdiCloseListener l) {
	}

	public void setImageLeftID(String id) {
	}

	public void setExpanded(boolean expanded) {
	}

	public void setDatasource(Object datasource) {
	}

	public Object getDatasource() {
		return null;
	}

	public void setViewTitleInfo(ViewTitleInfo info) {
	}
}
