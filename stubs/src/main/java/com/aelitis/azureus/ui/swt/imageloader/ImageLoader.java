/* Stand-in for the host client (not the real host): maps image ids to images through skin image properties. */
package com.aelitis.azureus.ui.swt.imageloader;

import com.aelitis.azureus.ui.swt.skin.SWTSkinProperties;

import org.eclipse.swt.graphics.Image;

public class ImageLoader
{
	public void addSkinProperties(SWTSkinProperties properties) {
	}

	public Image getImage(String id) {
		return null;
	}
}
