/* Stand-in for the host client (not the real host): the host's SWT user interface as the plug-in sees it. */
package org.gudy.azureus2.ui.swt.plugins;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.plugins.ui.Graphic;
import org.gudy.azureus2.plugins.ui.UIInstance;
import org.gudy.azureus2.ui.swt.Utils;

public class UISWTInstance
	implements UIInstance
{
	/**
	 * The image of a class path resource of the caller's context class loader; null when there is
	 * none.
	 */
	public Image loadImage(String resource) {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
			return in == null ? null : new Image(Utils.getDisplay(), in);
		} catch (IOException e) {
			Debug.out(e);
			return null;
		}
	}

	public Graphic createGraphic(Image image) {
		return new UISWTGraphic(image);
	}
}
