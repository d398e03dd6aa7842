/* Stand-in for the host client (not the real host): a widget built from skin properties. */
package com.aelitis.azureus.ui.swt.skin;

import org.eclipse.swt.widgets.Control;

public class SWTSkinObject
{
	private final SWTSkin skin;

	private final String id;

	protected final Control control;

	private final SWTSkinObject parent;

	/**
	 * parent is the skin object this one was built in, null for a host area.
	 */
	public SWTSkinObject(SWTSkin skin, String id, Control control, SWTSkinObject parent) {
		this.skin = skin;
		this.id = id;
		this.control = control;
		this.parent = parent;
	}

	public SWTSkin getSkin() {
		return skin;
	}

	public String getSkinObjectID() {
		return id;
	}

	public Control getControl() {
		return control;
	}

	boolean isWithin(SWTSkinObject ancestor) {
		for (SWTSkinObject so = this; so != null; so = so.parent) {
			if (so == ancestor) {
				return true;
			}
		}
		return ancestor == null;
	}
}
