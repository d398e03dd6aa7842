package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.swt.views.skin.SkinView;

/**
 * The about page: how to make a DVD, and the licence information.
 */
public class BurnFTUX
	extends SkinView
{
	public void updateLicenceInfo() {
	}
}
