/* Stand-in for the host client (not the real host): builds skin objects from the skin properties. */
package com.aelitis.azureus.ui.swt.skin;

import com.aelitis.azureus.ui.swt.imageloader.ImageLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.gudy.azureus2.ui.swt.Utils;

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
	private final SWTSkinPropertiesImpl properties = new SWTSkinPropertiesImpl();

	private final ImageLoader imageLoader = new ImageLoader();

	private final List<SWTSkinObject> objects = new CopyOnWriteArrayList<SWTSkinObject>();

	public SWTSkinProperties getSkinProperties() {
		return properties;
	}

	public ImageLoader getImageLoader(SWTSkinProperties properties) {
		return imageLoader;
	}

	/**
	 * Builds the object that configID describes, and its children, in parent (a container).
	 */
	public SWTSkinObject createSkinObject(final String id, final String configID,
			final SWTSkinObject parent) {
		final SWTSkinObject[] result = new SWTSkinObject[1];
		Utils.execSWTThreadAndWait(new Runnable() {
			public void run() {
				objects.removeIf(so -> so.getControl().isDisposed());
				result[0] = build(id, configID, parent);
			}
		});
		return result[0];
	}

	private SWTSkinObject build(String id, String configID, SWTSkinObject parent) {
		Composite composite = ((SWTSkinObjectContainer) parent).getComposite();
		String type = properties.getStringValue(configID + ".type");
		SWTSkinObject so;
		if ("container".equals(type)) {
			Composite c = new Composite(composite, SWT.NONE);
			c.setLayout(new GridLayout());
			so = new SWTSkinObjectContainer(this, id, c, parent);
			String widgets = properties.getStringValue(configID + ".widgets");
			if (widgets != null) {
				for (String child : widgets.split(",")) {
					build(child.trim(), child.trim(), so);
				}
			}
		} else if ("image".equals(type)) {
			Label label = new Label(composite, SWT.NONE);
			label.setImage(imageLoader.getImage(properties.getStringValue(configID + ".image")));
			so = new SWTSkinObject(this, id, label, parent);
		} else {
			SWTSkinObjectText text = new SWTSkinObjectText(this, id, new Label(composite, SWT.WRAP), parent);
			String value = properties.getStringValue(configID + ".text");
			if (value != null && value.startsWith("{") && value.endsWith("}")) {
				text.setTextID(value.substring(1, value.length() - 1));
			} else if (value != null) {
				text.setText(value);
			}
			so = text;
		}
		if (composite.getLayout() instanceof GridLayout) {
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			if (so instanceof SWTSkinObjectText) {
				data.widthHint = 400;
			}
			so.getControl().setLayoutData(data);
		}
		objects.add(so);
		return so;
	}

	public SWTSkinObject getSkinObject(String id, SWTSkinObject parent) {
		for (SWTSkinObject so : objects) {
			if (so.getSkinObjectID().equals(id) && !so.getControl().isDisposed() && so.isWithin(parent)) {
				return so;
			}
		}
		if (parent != null && properties.getStringValue(id + ".type") != null) {
			return createSkinObject(id, id, parent);
		}
		return null;
	}

	public SWTSkinObject getSkinObject(String id) {
		return getSkinObject(id, null);
	}
}
