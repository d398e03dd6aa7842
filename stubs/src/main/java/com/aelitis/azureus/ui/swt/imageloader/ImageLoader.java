/* Stand-in for the host client (not the real host): maps image ids to images through skin image properties. */
package com.aelitis.azureus.ui.swt.imageloader;

import com.aelitis.azureus.ui.swt.skin.SWTSkinProperties;
import com.aelitis.azureus.ui.swt.skin.SWTSkinPropertiesImpl;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.Image;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.ui.swt.Utils;

public class ImageLoader
{
	private final List<SWTSkinPropertiesImpl> properties = new CopyOnWriteArrayList<SWTSkinPropertiesImpl>();

	private final Map<String, Image> images = new ConcurrentHashMap<String, Image>();

	/**
	 * Knows the host's own images (standin/skinImages.properties).
	 */
	public ImageLoader() {
		properties.add(new SWTSkinPropertiesImpl(ImageLoader.class.getClassLoader(), "standin/",
				"skinImages.properties"));
	}

	/**
	 * Image properties map an image id to a resource path relative to where they were read.
	 */
	public void addSkinProperties(SWTSkinProperties props) {
		properties.add(0, (SWTSkinPropertiesImpl) props);
	}

	/**
	 * The image the newest properties name for the id, loaded once; null when none names it.
	 */
	public Image getImage(String id) {
		Image image = id == null ? null : images.get(id);
		if (image != null || id == null) {
			return image;
		}
		for (SWTSkinPropertiesImpl props : properties) {
			String path = props.getStringValue(id);
			if (path != null) {
				try (InputStream in = props.getResourceAsStream(path)) {
					if (in != null) {
						image = new Image(Utils.getDisplay(), in);
						images.put(id, image);
						return image;
					}
				} catch (Exception e) {
					Debug.out(e);
				}
			}
		}
		return null;
	}
}
