/* Stand-in for the host client (not the real host): a view built from a skin reference into a sidebar entry's content area. */
package com.aelitis.azureus.ui.swt.views.skin;

import com.aelitis.azureus.ui.swt.skin.SWTSkinObject;

public class SkinView
{
	private SWTSkinObject mainSkinObject;

	public SWTSkinObject getMainSkinObject() {
		return mainSkinObject;
	}

	public void setMainSkinObject(SWTSkinObject so) {
		mainSkinObject = so;
	}

	/**
	 * Called once the view's container is built; params is the entry's datasource.
	 */
	public Object skinObjectInitialShow(SWTSkinObject skinObject, Object params) {
		return null;
	}

	/**
	 * Called when the view's entry closes.
	 */
	public Object skinObjectDestroyed(SWTSkinObject skinObject, Object params) {
		return null;
	}
}
