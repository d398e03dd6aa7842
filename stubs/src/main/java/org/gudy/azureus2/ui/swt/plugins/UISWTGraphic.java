/* Stand-in for the host client (not the real host): a Graphic holding an SWT image, shown on menu items. */
package org.gudy.azureus2.ui.swt.plugins;

import org.eclipse.swt.graphics.Image;
import org.gudy.azureus2.plugins.ui.Graphic;

public class UISWTGraphic
	implements Graphic
{
	private final Image image;

	public UISWTGraphic(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
