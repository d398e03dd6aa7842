/* Stand-in for the host client (not the real host): an entry of the sidebar and its view. */
package com.aelitis.azureus.ui.mdi;

import com.aelitis.azureus.ui.common.viewtitleinfo.ViewTitleInfo;
import com.aelitis.azureus.ui.swt.skin.SWTSkin;
import com.aelitis.azureus.ui.swt.skin.SWTSkinFactory;
import com.aelitis.azureus.ui.swt.skin.SWTSkinObjectContainer;
import com.aelitis.azureus.ui.swt.views.skin.SkinView;
import com.aelitis.azureus.ui.swt.views.skin.SkinViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.ui.swt.Utils;

/**
 * Its page is built on first show: the SkinView that the skin properties name for its skin ref
 * (key {@code <skinRef>.view}), or for a host page its builder, run again at every show.
 */
public class MdiEntry
{
	/**
	 * Ties one sidebar tree item to its page. Each setter stores its value and calls refresh,
	 * which repaints the item later on the SWT thread. Drops go to the listeners in order. close
	 * runs on the SWT thread and waits for it, and does its work only the first time it is called.
	 */
	private final MultipleDocumentInterface mdi;

	final MdiEntry parent;

	final TreeItem item;

	private final String id;

	private final String skinRef;

	final boolean closeable;

	private final Consumer<Composite> builder;

	private volatile String title;

	private volatile String imageLeftID;

	private volatile Object datasource;

	private volatile ViewTitleInfo titleInfo;

	private final List<MdiEntryVitalityImage> vitalityImages = new CopyOnWriteArrayList<MdiEntryVitalityImage>();

	private final List<MdiEntryDropListener> dropListeners = new CopyOnWriteArrayList<MdiEntryDropListener>();

	private final List<MdiCloseListener> closeListeners = new CopyOnWriteArrayList<MdiCloseListener>();

	Composite page;

	private SkinView view;

	private SWTSkinObjectContainer so;

	volatile boolean closed;

	MdiEntry(MultipleDocumentInterface mdi, MdiEntry parent, TreeItem item, String id, String skinRef,
			String title, boolean closeable, Consumer<Composite> builder) {
		this.mdi = mdi;
		this.parent = parent;
		this.item = item;
		this.id = id;
		this.skinRef = skinRef;
		this.title = title;
		this.closeable = closeable;
		this.builder = builder;
		item.setData(this);
		refresh();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		refresh();
	}

	/**
	 * Shows title, indicator text and left image; redraws the vitality images.
	 */
	void refresh() {
		Utils.execSWTThread(() -> {
			if (item.isDisposed()) {
				return;
			}
			ViewTitleInfo info = titleInfo;
			Object indicator = info == null ? null : info.getTitleInfoProperty(ViewTitleInfo.TITLE_INDICATOR_TEXT);
			item.setText(indicator == null ? title : title + " (" + indicator + ")");
			item.setImage(SWTSkinFactory.getInstance().getImageLoader(null).getImage(imageLeftID));
			item.getParent().redraw();
		});
	}

	/**
	 * Closes its children first, then destroys its view and tells the close listeners.
	 */
	public void close(final boolean userClosed) {
		Utils.execSWTThreadAndWait(() -> {
			if (closed) {
				return;
			}
			closed = true;
			for (MdiEntry child : mdi.getChildren(this)) {
				child.close(userClosed);
			}
			if (view != null) {
				view.skinObjectDestroyed(so, datasource);
				SkinViewManager.remove(view);
			}
			mdi.removed(this);
			if (page != null) {
				page.dispose();
			}
			item.dispose();
			for (MdiCloseListener l : closeListeners) {
				l.mdiEntryClosed(this, userClosed);
			}
		});
	}

	public MdiEntryVitalityImage[] getVitalityImages() {
		return vitalityImages.toArray(new MdiEntryVitalityImage[0]);
	}

	List<MdiEntryVitalityImage> getVisibleVitalityImages() {
		List<MdiEntryVitalityImage> visible = new ArrayList<MdiEntryVitalityImage>();
		for (MdiEntryVitalityImage image : vitalityImages) {
			if (image.isVisible()) {
				visible.add(image);
			}
		}
		return visible;
	}

	public MdiEntryVitalityImage addVitalityImage(String imageID) {
		MdiEntryVitalityImage image = new MdiEntryVitalityImage(this, imageID);
		vitalityImages.add(image);
		refresh();
		return image;
	}

	public void addListener(MdiEntryDropListener l) {
		dropListeners.add(l);
	}

	public void addListener(MdiCloseListener l) {
		closeListeners.add(l);
	}

	/**
	 * Hands what was dropped on the entry to its drop listeners, until one takes it.
	 */
	void drop(Object dropped) {
		for (MdiEntryDropListener l : dropListeners) {
			if (l.mdiEntryDrop(this, dropped)) {
				return;
			}
		}
	}

	public void setImageLeftID(String id) {
		imageLeftID = id;
		refresh();
	}

	public void setExpanded(final boolean expanded) {
		Utils.execSWTThread(() -> {
			if (!item.isDisposed()) {
				item.setExpanded(expanded);
			}
		});
	}

	public void setDatasource(Object datasource) {
		this.datasource = datasource;
	}

	public Object getDatasource() {
		return datasource;
	}

	public void setViewTitleInfo(ViewTitleInfo info) {
		titleInfo = info;
		refresh();
	}

	ViewTitleInfo getViewTitleInfo() {
		return titleInfo;
	}

	/**
	 * Builds the page on first show (on the SWT thread, in the content area).
	 */
	Composite getPage(Composite content) {
		if (page == null) {
			page = new Composite(content, SWT.NONE);
			page.setLayout(new GridLayout());
			String viewClass = skinRef == null ? null
					: SWTSkinFactory.getInstance().getSkinProperties().getStringValue(skinRef + ".view");
			if (viewClass != null) {
				SWTSkin skin = SWTSkinFactory.getInstance();
				so = new SWTSkinObjectContainer(skin, skinRef, page, null);
				try {
					view = (SkinView) Class.forName(viewClass).getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					Debug.out(e);
					return page;
				}
				SkinViewManager.add(view);
				view.setMainSkinObject(so);
				view.skinObjectInitialShow(so, datasource);
			}
		}
		if (builder != null) {
			for (Control c : page.getChildren()) {
				c.dispose();
			}
			builder.accept(page);
		}
		page.layout(true, true);
		return page;
	}
}
