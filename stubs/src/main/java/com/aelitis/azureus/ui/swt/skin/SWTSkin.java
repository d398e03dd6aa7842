/* Stand-in for the host client (not the real host): builds skin objects from the skin properties. */
package com.aelitis.azureus.ui.swt.skin;

import com.aelitis.azureus.ui.swt.imageloader.ImageLoader;

public class SWTSkin
{
	public SWTSkinProperties getSkinProperties() {
		return null;
	}

	public ImageLoader getImageLoader(SWTSkinProperties properties) {
		return null;
	}

	public SWTSkinObject createSkinObject(String id, String configID, SWTSkinObject parent) {
		return null;
	}

	public SWTSkinObject getSkinObject(String id, SWTSkinObject parent) {
		return null;
	}

	public SWTSkinObject getSkinObject(String id) {
		return null;
	}
}
