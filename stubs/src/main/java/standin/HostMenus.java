/* Stand-in for the host client (not the real host): shows the menu items a plug-in added, in an SWT menu. */
package standin;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.plugins.ui.menus.MenuItem;
import org.gudy.azureus2.ui.swt.plugins.UISWTGraphic;

public class HostMenus
{
	/**
	 * Each item's fill listeners run first (with the selection), then it shows: a sub-menu of its
	 * children, a separator, or an item whose choice invokes it with target and selection.
	 */
	public static void fill(Menu menu, List<MenuItem> items, final Object target, final Object selection) {
		for (final MenuItem item : items) {
			item.fill(selection);
			int style = item.getStyle();
			org.eclipse.swt.widgets.MenuItem mi = new org.eclipse.swt.widgets.MenuItem(menu,
					style == MenuItem.STYLE_MENU ? SWT.CASCADE
							: style == MenuItem.STYLE_SEPARATOR ? SWT.SEPARATOR : SWT.PUSH);
			if (style == MenuItem.STYLE_SEPARATOR) {
				continue;
			}
			mi.setText(MessageText.getString(item.getResourceKey()));
			mi.setEnabled(item.isEnabled());
			if (item.getGraphic() instanceof UISWTGraphic) {
				mi.setImage(((UISWTGraphic) item.getGraphic()).getImage());
			}
			if (style == MenuItem.STYLE_MENU) {
				Menu sub = new Menu(mi);
				mi.setMenu(sub);
				fill(sub, item.getItems(), target, selection);
			} else {
				mi.addListener(SWT.Selection, e -> item.invoke(target, selection));
			}
		}
	}

	/**
	 * An item of the host itself.
	 */
	public static void add(Menu menu, String text, final Runnable action) {
		org.eclipse.swt.widgets.MenuItem mi = new org.eclipse.swt.widgets.MenuItem(menu, SWT.PUSH);
		mi.setText(text);
		mi.addListener(SWT.Selection, e -> action.run());
	}
}
