package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.mdi.MdiEntry;
import com.aelitis.azureus.ui.mdi.MultipleDocumentInterface;
import com.aelitis.azureus.ui.swt.UIFunctionsManagerSWT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.gudy.azureus2.core3.util.AERunnableObject;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.ui.swt.Utils;

import standin.Host;

/**
 * Starts the stand-in host with the plug-in, as a user does, in fresh folders; one host per test
 * class (each class runs in its own JVM).
 */
public class TestHost
{
	public static File root;

	public static PluginInterface pi;

	/**
	 * settings are written to the plug-in config before start, as key, value pairs.
	 */
	public static PluginInterface start(String[] settings, File... downloads) throws Exception {
		root = Files.createTempDirectory("burntest").toFile();
		File userDir = new File(root, "user");
		userDir.mkdirs();
		Properties config = new Properties();
		for (int i = 0; i + 1 < settings.length; i += 2) {
			config.setProperty(settings[i], settings[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(new File(userDir, "plugin.config"))) {
			config.store(out, null);
		}
		pi = Host.start(new File("plugin"), userDir, new File(root, "save"),
				Arrays.asList(downloads));
		return pi;
	}

	/**
	 * Makes a two-second clip with ffmpeg from the lavfi sources (e.g. "testsrc", "sine").
	 */
	public static File clip(File out, String... sources) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error"));
		for (String source : sources) {
			cmd.addAll(Arrays.asList("-f", "lavfi", "-i", source));
		}
		cmd.addAll(Arrays.asList("-t", "2", out.getPath()));
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
			throw new AssertionError("ffmpeg failed for " + out);
		}
		return out;
	}

	/**
	 * Runs the work on the SWT thread and gives back its result.
	 */
	public static <T> T swt(final Callable<T> work) {
		@SuppressWarnings("unchecked")
		T result = (T) Utils.execSWTThreadWithObject("test", new AERunnableObject() {
			public Object runSupport() {
				try {
					return work.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 60000);
		return result;
	}

	/**
	 * Waits up to the time given for the condition; fails the test when it stays false.
	 */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/*
	 * Driving the window as a user does. Menus and buttons get the events a click gives; dialogs
	 * are found by their title. Actions that wait for the user (closing the window) are posted.
	 */

	public static Shell mainShell() {
		return UIFunctionsManagerSWT.getUIFunctionsSWT().getMainShell();
	}

	public static MultipleDocumentInterface mdi() {
		return UIFunctionsManagerSWT.getUIFunctionsSWT().getMDI();
	}

	/**
	 * The visible controls of that type under parent, depth first.
	 */
	public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (!c.getVisible()) {
				continue;
			}
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(controls((Composite) c, type));
			}
		}
		return found;
	}

	/**
	 * The texts of the labels under parent, one a line.
	 */
	public static String texts(Composite parent) {
		return swt(() -> {
			StringBuilder text = new StringBuilder();
			for (Label label : controls(parent, Label.class)) {
				text.append(label.getText()).append('\n');
			}
			return text.toString();
		});
	}

	/**
	 * The sidebar's tree item of the entry, waiting for the entry.
	 */
	public static TreeItem item(String entryID) throws Exception {
		waitFor("entry " + entryID, 10000, () -> mdi().getEntry(entryID) != null);
		MdiEntry entry = mdi().getEntry(entryID);
		return swt(() -> {
			List<TreeItem> items = new ArrayList<TreeItem>(Arrays.asList(controls(mainShell(), Tree.class).get(0).getItems()));
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getData() == entry) {
					return items.get(i);
				}
				items.addAll(Arrays.asList(items.get(i).getItems()));
			}
			return null;
		});
	}

	/**
	 * Chooses along the path of item texts in the menu (a sub-menu for every text but the last),
	 * the first item of each text.
	 */
	public static void choose(Menu menu, String... path) {
		for (int i = 0; i < path.length; i++) {
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem chosen = null;
			for (MenuItem mi : menu.getItems()) {
				if (chosen == null && mi.getText().equals(path[i])) {
					chosen = mi;
				}
			}
			if (chosen == null) {
				throw new AssertionError("no menu item " + path[i]);
			}
			if (i < path.length - 1) {
				menu = chosen.getMenu();
			} else {
				chosen.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/**
	 * Selects the entry and chooses in the sidebar's menu.
	 */
	public static void sidebarMenu(String entryID, String... path) throws Exception {
		TreeItem item = item(entryID);
		swt(() -> {
			item.getParent().setSelection(item);
			choose(item.getParent().getMenu(), path);
			return null;
		});
	}

	/**
	 * The host page's table with that table id (MyTorrents, Files, Transcodes), showing its page
	 * when it does not show.
	 */
	public static Table table(String page, String tableID) {
		for (int i = 0; i < 2; i++) {
			Table found = swt(() -> {
				for (Table table : controls(mainShell(), Table.class)) {
					if (tableID.equals(table.getData("tableID"))) {
						return table;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			mdi().showEntryByID(page);
		}
		return null;
	}

	/**
	 * The index of the table's first row whose first column shows the text, or -1.
	 */
	public static int rowOf(Table table, String text) {
		return swt(() -> {
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText().equals(text)) {
					return i;
				}
			}
			return -1;
		});
	}

	/**
	 * Selects the rows (as a click does) and chooses in the table's menu.
	 */
	public static void tableMenu(Table table, int[] rows, String... path) {
		swt(() -> {
			table.setSelection(rows);
			table.notifyListeners(SWT.Selection, new Event());
			choose(table.getMenu(), path);
			return null;
		});
	}

	/**
	 * Chooses in the window's menu bar.
	 */
	public static void menuBar(String... path) {
		swt(() -> {
			choose(mainShell().getMenuBar(), path);
			return null;
		});
	}

	/**
	 * Closes the window as its close box does, without waiting.
	 */
	public static void closeWindow() {
		Utils.execSWTThread(() -> mainShell().close());
	}

	/**
	 * Waits for the open dialog with that title.
	 */
	public static Shell dialog(String title) throws Exception {
		Shell[] found = new Shell[1];
		waitFor("dialog " + title, 10000, () -> (found[0] = swt(() -> {
			for (Shell shell : mainShell().getShells()) {
				if (shell.isVisible() && shell.getText().equals(title)) {
					return shell;
				}
			}
			return null;
		})) != null);
		return found[0];
	}

	public static void press(Shell dialog, String button) {
		swt(() -> {
			for (Button b : controls(dialog, Button.class)) {
				if (b.getText().equals(button)) {
					b.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			}
			throw new AssertionError("no button " + button);
		});
	}

	/**
	 * Drops the data (a String, or a String[] of paths) on the entry, handed over as SWT hands a
	 * drop to the sidebar's drop target.
	 */
	public static void drop(String entryID, Object data) throws Exception {
		TreeItem item = item(entryID);
		swt(() -> dnd(item.getParent().getData(DND.DROP_TARGET_KEY), DND.Drop, item, data, DND.DROP_COPY));
	}

	/**
	 * Hands a drag and drop event of the type to the drag source or drop target, as SWT does;
	 * gives back the event's data.
	 */
	public static Object dnd(Object target, int type, Item item, Object data, int detail) throws Exception {
		Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		e.widget = (Widget) target;
		e.item = item;
		e.data = data;
		e.doit = true;
		e.detail = detail;
		((Widget) target).notifyListeners(type, e);
		return e.data;
	}

	/**
	 * Clicks the entry's last visible vitality image, where the sidebar draws it.
	 */
	public static void clickVitality(String entryID) throws Exception {
		TreeItem item = item(entryID);
		swt(() -> {
			Event e = new Event();
			Rectangle bounds = item.getBounds();
			e.button = 1;
			e.x = item.getParent().getClientArea().width - MultipleDocumentInterface.VITALITY_WIDTH / 2;
			e.y = bounds.y + bounds.height / 2;
			item.getParent().notifyListeners(SWT.MouseDown, e);
			return null;
		});
	}
}
