/* Stand-in for the host client (not the real host): builds skin objects from the skin properties. */
package com.aelitis.azureus.ui.swt.skin;

import com.aelitis.azureus.ui.swt.imageloader.ImageLoader;

/**
 * The skin properties describe objects by config id:
 * <ul>
 * <li>{@code <configID>.type}: container, text or image;</li>
 * <li>{@code <configID>.widgets}: the config ids of a container's children, comma-separated (a
 * child's object id is its config id);</li>
 * <li>{@code <configID>.text}: a text object's text, or {@code {message.key}} for a message;</li>
 * <li>{@code <configID>.image}: an image object's image id (see skinImages.properties);</li>
 * <li>{@code <skinRef>.view}: the SkinView class a sidebar entry made from that skin ref shows.</li>
 * </ul>
 * getSkinObject(id, parent) finds the object under parent; when there is none but the properties
 * describe id, it builds it in parent.
 */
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
