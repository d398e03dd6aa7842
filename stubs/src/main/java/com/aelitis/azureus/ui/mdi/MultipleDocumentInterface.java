/* Stand-in for the host client (not the real host): the sidebar and its content area. */
package com.aelitis.azureus.ui.mdi;

import com.aelitis.azureus.ui.common.viewtitleinfo.ViewTitleInfo;
import com.aelitis.azureus.ui.swt.skin.SWTSkinFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.ui.swt.Utils;

import standin.Host;
import standin.HostMenus;

/**
 * Visible vitality images are drawn at the right end of their entry's row, the last one rightmost,
 * each VITALITY_WIDTH wide; a click there clicks the image.
 */
public class MultipleDocumentInterface
{
	public static final int VITALITY_WIDTH = 18;

	private final Map<String, MdiEntry> entries = new ConcurrentHashMap<String, MdiEntry>();

	private final List<MdiEntryLoadedListener> listeners = new CopyOnWriteArrayList<MdiEntryLoadedListener>();

	private final Tree tree;

	private final Composite content;

	private MdiEntry current;

	/**
	 * Runs the sidebar in tree and shows the pages in content (on the SWT thread).
	 */
	public MultipleDocumentInterface(final Tree tree, Composite content) {
		this.tree = tree;
		this.content = content;
		content.setLayout(new StackLayout());
		tree.addListener(SWT.Selection, e -> show((MdiEntry) e.item.getData()));
		tree.addListener(SWT.PaintItem, e -> {
			int x = tree.getClientArea().width;
			List<MdiEntryVitalityImage> images = ((MdiEntry) e.item.getData()).getVisibleVitalityImages();
			for (int i = images.size() - 1; i >= 0; i--) {
				x -= VITALITY_WIDTH;
				Image image = SWTSkinFactory.getInstance().getImageLoader(null).getImage(images.get(i).getImageID());
				if (image != null) {
					e.gc.drawImage(image, x, e.y + (e.height - image.getBounds().height) / 2);
				}
			}
		});
		tree.addListener(SWT.MouseDown, e -> {
			TreeItem item = tree.getItem(new Point(e.x, e.y));
			if (item != null && e.button == 1) {
				List<MdiEntryVitalityImage> images = ((MdiEntry) item.getData()).getVisibleVitalityImages();
				int i = images.size() - 1 - (tree.getClientArea().width - e.x) / VITALITY_WIDTH;
				if (i >= 0) {
					images.get(i).click();
				}
			}
		});
		final Menu menu = new Menu(tree);
		tree.setMenu(menu);
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			if (tree.getSelectionCount() == 1) {
				final MdiEntry entry = (MdiEntry) tree.getSelection()[0].getData();
				HostMenus.fill(menu, Host.getPluginInterface().getUIManager().getMenuManager().getMenuItems(
						"sidebar." + entry.getId()), entry, entry);
				if (entry.closeable) {
					HostMenus.add(menu, MessageText.getString("Button.close"), () -> entry.close(true));
				}
			}
		});
		DropTarget target = new DropTarget(tree, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		target.setTransfer(FileTransfer.getInstance(), TextTransfer.getInstance());
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent e) {
				if ((e.operations & DND.DROP_COPY) != 0) {
					e.detail = DND.DROP_COPY;
				}
			}

			public void dragOver(DropTargetEvent e) {
				e.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
			}

			public void drop(DropTargetEvent e) {
				if (e.item != null) {
					((MdiEntry) e.item.getData()).drop(e.data);
				}
			}
		});
	}

	/**
	 * An unknown parent id becomes a header entry, titled by the message of its id. params is the
	 * entry's first datasource. The loaded listeners hear the new entries after this returns.
	 */
	public MdiEntry createEntryFromSkinRef(final String parentID, final String id, final String skinRef,
			final String title, final ViewTitleInfo titleInfo, final Object params, final boolean closeable,
			String preferredAfterID) {
		// preferredAfterID is ignored in this stub, so a new entry always goes last among its
		// siblings, unlike the host client, which places it after the entry with that id.
		final MdiEntry[] entry = new MdiEntry[1];
		Utils.execSWTThreadAndWait(() -> {
			MdiEntry parent = parentID == null ? null : entries.get(parentID);
			if (parentID != null && parent == null) {
				parent = create(null, parentID, null, MessageText.getString(parentID), false, null);
			}
			entry[0] = entries.containsKey(id) ? entries.get(id) : create(parent, id, skinRef, title, closeable, null);
			entry[0].setViewTitleInfo(titleInfo);
			entry[0].setDatasource(params);
		});
		return entry[0];
	}

	/**
	 * A top-level entry of the host, whose page builder runs at every show.
	 */
	public MdiEntry createHostEntry(String id, String title, Consumer<Composite> builder) {
		return create(null, id, null, title, false, builder);
	}

	private MdiEntry create(MdiEntry parent, String id, String skinRef, String title, boolean closeable,
			Consumer<Composite> builder) {
		TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent.item, SWT.NONE);
		final MdiEntry entry = new MdiEntry(this, parent, item, id, skinRef, title, closeable, builder);
		entries.put(id, entry);
		if (parent != null) {
			parent.item.setExpanded(true);
		}
		tree.getDisplay().asyncExec(() -> {
			if (!entry.closed) {
				for (MdiEntryLoadedListener l : listeners) {
					l.mdiEntryLoaded(entry);
				}
			}
		});
		return entry;
	}

	List<MdiEntry> getChildren(MdiEntry parent) {
		List<MdiEntry> children = new ArrayList<MdiEntry>();
		for (MdiEntry entry : entries.values()) {
			if (entry.parent == parent) {
				children.add(entry);
			}
		}
		return children;
	}

	/**
	 * A closed entry goes; when it was shown, the first open top-level entry shows.
	 */
	void removed(MdiEntry entry) {
		entries.remove(entry.getId());
		if (current == entry) {
			current = null;
			for (TreeItem item : tree.getItems()) {
				if (!((MdiEntry) item.getData()).closed) {
					show((MdiEntry) item.getData());
					break;
				}
			}
		}
	}

	public MdiEntry getEntry(String id) {
		return entries.get(id);
	}

	public void showEntry(final MdiEntry entry) {
		Utils.execSWTThreadAndWait(() -> show(entry));
	}

	private void show(MdiEntry entry) {
		if (entry.closed) {
			return;
		}
		current = entry;
		((StackLayout) content.getLayout()).topControl = entry.getPage(content);
		content.layout();
		tree.setSelection(entry.item);
	}

	public boolean showEntryByID(String id) {
		MdiEntry entry = entries.get(id);
		if (entry != null) {
			showEntry(entry);
		}
		return entry != null;
	}

	/**
	 * The datasource goes to the entry first, e.g. the section to show for "ConfigView".
	 */
	public boolean showEntryByID(String id, Object datasource) {
		MdiEntry entry = entries.get(id);
		if (entry != null) {
			entry.setDatasource(datasource);
			showEntry(entry);
		}
		return entry != null;
	}

	public void addListener(MdiEntryLoadedListener l) {
		listeners.add(l);
	}

	public void removeListener(MdiEntryLoadedListener l) {
		listeners.remove(l);
	}

	/**
	 * Shows the new title information of the entries that have it.
	 */
	public void refreshTitleInfo(ViewTitleInfo info) {
		for (MdiEntry entry : entries.values()) {
			if (entry.getViewTitleInfo() == info) {
				entry.refresh();
			}
		}
	}
}
