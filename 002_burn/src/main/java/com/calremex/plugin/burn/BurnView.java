package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.swt.views.skin.SkinView;

/**
 * The page of one DVD.
 */
public class BurnView
	extends SkinView
{
	public static void unregisterColumns() {
	}
}
