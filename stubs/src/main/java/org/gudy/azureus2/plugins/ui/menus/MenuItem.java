/* Stand-in for the host client (not the real host): an item of a menu the plug-in adds: a push item, a separator or a sub-menu. */
package org.gudy.azureus2.plugins.ui.menus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.ui.Graphic;

public class MenuItem
{
	public static final int STYLE_PUSH = 1;

	public static final int STYLE_SEPARATOR = 4;

	public static final int STYLE_MENU = 5;

	private final String menuID;

	private final String resourceKey;

	private final MenuItem parent;

	private final List<MenuItem> owner;

	private final List<MenuItem> children = new CopyOnWriteArrayList<MenuItem>();

	private final List<MenuItemListener> listeners = new CopyOnWriteArrayList<MenuItemListener>();

	private final List<MenuItemListener> multiListeners = new CopyOnWriteArrayList<MenuItemListener>();

	private final List<MenuItemFillListener> fillListeners = new CopyOnWriteArrayList<MenuItemFillListener>();

	private int style = STYLE_PUSH;

	private boolean enabled = true;

	private Graphic graphic;

	public MenuItem(String menuID, String resourceKey, MenuItem parent, List<MenuItem> owner) {
		this.menuID = menuID;
		this.resourceKey = resourceKey;
		this.parent = parent;
		this.owner = owner;
		owner.add(this);
	}

	public String getMenuID() {
		return menuID;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public MenuItem getParent() {
		return parent;
	}

	public List<MenuItem> getItems() {
		return children;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Graphic getGraphic() {
		return graphic;
	}

	public void setGraphic(Graphic graphic) {
		this.graphic = graphic;
	}

	public void addListener(MenuItemListener l) {
		listeners.add(l);
	}

	public void addMultiListener(MenuItemListener l) {
		multiListeners.add(l);
	}

	public void addFillListener(MenuItemFillListener l) {
		fillListeners.add(l);
	}

	public void removeAllChildItems() {
		children.clear();
	}

	public void remove() {
		owner.remove(this);
	}

	/**
	 * The host calls this before showing the item, with the rows or entry it is shown for.
	 */
	public void fill(Object target) {
		for (MenuItemFillListener l : fillListeners) {
			l.menuWillBeShown(this, target);
		}
	}

	/**
	 * The host calls this when the user chooses the item: the listeners get the single target,
	 * the multi listeners the whole selection.
	 */
	public void invoke(Object target, Object selection) {
		for (MenuItemListener l : listeners) {
			l.selected(this, target);
		}
		for (MenuItemListener l : multiListeners) {
			l.selected(this, selection);
		}
	}
}
