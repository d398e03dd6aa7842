/* Stand-in for the host client (not the real host): the host's SWT user interface as the plug-in sees it. */
package org.gudy.azureus2.ui.swt.plugins;

import org.eclipse.swt.graphics.Image;
import org.gudy.azureus2.plugins.ui.Graphic;
import org.gudy.azureus2.plugins.ui.UIInstance;

public class UISWTInstance
	implements UIInstance
{
	public Image loadImage(String resource) {
		return null;
	}

	public Graphic createGraphic(Image image) {
		return null;
	}
}
