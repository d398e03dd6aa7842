/* Stand-in for the host client (not the real host): the host window's skin. */
package com.aelitis.azureus.ui.swt.skin;

public class SWTSkinFactory
{
	private static final SWTSkin skin = new SWTSkin();

	public static SWTSkin getInstance() {
		return skin;
	}
}
