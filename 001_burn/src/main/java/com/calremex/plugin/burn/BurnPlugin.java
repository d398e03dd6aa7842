package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.UIFunctions;
import com.aelitis.azureus.ui.UIFunctionsManager;
import com.aelitis.azureus.ui.mdi.MdiCloseListener;
import com.aelitis.azureus.ui.mdi.MdiEntry;
import com.aelitis.azureus.ui.mdi.MdiEntryDropListener;
import com.aelitis.azureus.ui.mdi.MdiEntryLoadedListener;
import com.aelitis.azureus.ui.mdi.MdiEntryVitalityImage;
import com.aelitis.azureus.ui.mdi.MdiEntryVitalityImageListener;
import com.aelitis.azureus.ui.swt.UIFunctionsManagerSWT;
import com.aelitis.azureus.ui.swt.mdi.MultipleDocumentInterfaceSWT;
import com.aelitis.azureus.ui.swt.skin.SWTSkinFactory;

import java.util.HashSet;
import java.util.Set;

import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.plugins.PluginException;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.UnloadablePlugin;
import org.gudy.azureus2.plugins.ui.UIInstance;
import org.gudy.azureus2.plugins.ui.UIManager;
import org.gudy.azureus2.plugins.ui.UIManagerListener;
import org.gudy.azureus2.plugins.ui.menus.MenuItem;
import org.gudy.azureus2.plugins.ui.menus.MenuItemListener;
import org.gudy.azureus2.plugins.ui.menus.MenuManager;
import org.gudy.azureus2.ui.swt.UIExitUtilsSWT;
import org.gudy.azureus2.ui.swt.Utils;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;
import org.gudy.azureus2.ui.swt.shells.MessageBoxShell;

public class BurnPlugin implements UnloadablePlugin {

	protected boolean resourceBundleAdded;

	private boolean destroyed;
	private MdiEntryLoadedListener mdiEntryLoadedListener;
	private MdiEntryDropListener dropListener;
	private UIExitUtilsSWT.canCloseListener close_listener;

	@Override
	public void initialize(PluginInterface pluginInterface) throws PluginException {
		// If global setup fails, no UI listener is registered and the plugin stays inert.
		if (!BurnGlobals.init(pluginInterface)) {
			return;
		}
		UIManager uiManager = pluginInterface.getUIManager();

		uiManager.addUIListener(new UIManagerListener() {
			@Override
			public void UIDetached(UIInstance instance) {
			}

			@Override
			public void UIAttached(final UIInstance instance) {
				if (instance instanceof UISWTInstance) {
					// attachUI touches SWT widgets, so it is run on the SWT thread.
					Utils.execSWTThread(new Runnable() {
						@Override
						public void run() {
							attachUI((UISWTInstance) instance);
						}
					});
				}
			}
		});
	}

	protected void attachUI(UISWTInstance ui) {
		BurnGlobals.setUI(ui);
		// The skin bundle is added once per plugin instance, however often a UI attaches.
		if (!resourceBundleAdded) {
			BurnUIUtils.addResourceBundle(SWTSkinFactory.getInstance(),
					"com/calremex/plugin/burn/skins/", "skin");
			resourceBundleAdded = true;
		}
		createMainView();
	}

	private void createMainView() {
		// Unload may already have run before the UI attached. In that case nothing is registered.
		synchronized (this) {
			if (destroyed) {
				return;
			}
		}
		final Set<BurnSet> active_burnsets = new HashSet<BurnSet>();

		close_listener = new UIExitUtilsSWT.canCloseListener() {
			@Override
			public boolean canClose() {
				BurnSet active;

				synchronized (active_burnsets) {

					// Only one active set is named in the prompt, even when several are burning.
					if (active_burnsets.size() == 0) {

						active = null;

					} else {

						active = active_burnsets.iterator().next();
					}
				}

				if (active == null) {

					return (true);
				}

				String title = MessageText.getString("burn.active.quit.title");
				String text = MessageText.getString("burn.active.quit.text",
						new String[] {
							active.getTitle()
						});

				MessageBoxShell mb = new MessageBoxShell(title, text,
						new String[] {
							MessageText.getString("UpdateWindow.quit"),
							MessageText.getString("Content.alert.notuploaded.button.abort"),
						},
						1);

				mb.open(null);

				int result = mb.waitUntilClosed();

				// Only button 0 (quit) allows exit. Any other result, including dismissing the
				// box, keeps the application open.
				if (result == 0) {
					// The closing flag is set before transcodes are stopped.
					BurnGlobals.willBeClosing = true;
					BurnGlobals.stopAllTranscodes();
				}

				if (result == 0) {
					return (true);
				}

				return (false);
			}
		};

		UIExitUtilsSWT.addListener(close_listener);

		PluginInterface pi = BurnGlobals.pi;

		final MenuManager menu_manager = pi.getUIManager().getMenuManager();

		MultipleDocumentInterfaceSWT mdi = BurnUIUtils.mdi = UIFunctionsManagerSWT.getUIFunctionsSWT().getMDISWT();

		// Any BurnInfo entry already open is closed before the new entries are built.
		MdiEntry entry = mdi.getEntry("BurnInfo");
		if (entry != null) {
			entry.close(true);
		}

		mdiEntryLoadedListener = new MdiEntryLoadedListener() {
			@Override
			public void mdiEntryLoaded(MdiEntry entry) {
				if (!entry.getId().equals("header.dvd")) {
					return;
				}
				// Any earlier add icon is hidden before a new one is added. Each reload of
				// header.dvd still adds one more image.
				for (MdiEntryVitalityImage vit : entry.getVitalityImages()) {
					if (vit.getImageID().equals("image.sidebar.subs.add")) {
						vit.setVisible(false);
					}
				}

				MdiEntryVitalityImage addSub = entry.addVitalityImage("image.sidebar.subs.add");
				addSub.addListener(new MdiEntryVitalityImageListener() {
					public void mdiEntryVitalityImage_clicked(int x, int y) {
						BurnGlobals.burnManager.addBurnSet(new BurnSet());
					}
				});
			}
		};

		mdi.addListener(mdiEntryLoadedListener);

		String create_new_text = BurnGlobals.i18n.getLocalisedMessageText("burn.create.new");

		String menuID = "sidebar.header.dvd";
		MenuItem mi;
		// The "!" wrapping passes the already-localised text as is. The item below passes a
		// message key instead.
		mi = menu_manager.addMenuItem(menuID, "!" + create_new_text + "!");
		mi.addListener(new MenuItemListener() {
			@Override
			public void selected(MenuItem menu, Object target) {
				BurnGlobals.burnManager.addBurnSet(new BurnSet());
			}
		});

		mi = menu_manager.addMenuItem(menuID, "ConfigView.title.short");
		mi.addListener(new MenuItemListener() {
			@Override
			public void selected(MenuItem menu, Object target) {
				UIFunctions uif = UIFunctionsManager.getUIFunctions();
				if (uif != null) {
					uif.openView(4, "burn.plugin.name");
				}
			}
		});

		MdiEntry entryAbout = mdi.createEntryFromSkinRef("header.dvd", "burn-new", "burn.ftux", MessageText.getString("mdi.entry.about.dvdburn"), null, null, false, null);
		entryAbout.setImageLeftID("image.sidebar.dvdburn");
		entryAbout.setExpanded(true);

		menuID = "sidebar." + entryAbout.getId();
		mi = menu_manager.addMenuItem(menuID, "!" + create_new_text + "!");
		mi.addListener(new MenuItemListener() {
			@Override
			public void selected(MenuItem menu, Object target) {
				BurnGlobals.burnManager.addBurnSet(new BurnSet());
			}
		});

		// Drops go into a fresh BurnSet. It is added only if dropFiles accepts something;
		// otherwise it is deleted so no empty set is left.
		dropListener = new MdiEntryDropListener() {
			public boolean mdiEntryDrop(MdiEntry entry, Object droppedObject) {
				BurnSet burnset = new BurnSet();
				if (BurnUIUtils.dropFiles(burnset, droppedObject)) {
					BurnGlobals.burnManager.addBurnSet(burnset);
					return true;
				}
				burnset.delete();
				return false;
			}
		};

		// header.dvd gets the drop listener each time it loads. The about entry gets it directly
		// below.
		mdi.addListener(new MdiEntryLoadedListener() {
			public void mdiEntryLoaded(MdiEntry entry) {
				if ("header.dvd".equals(entry.getId())) {
					entry.addListener(dropListener);
				}
			}
		});

		entryAbout.addListener(dropListener);

		BurnGlobals.burnManager.addListener(new BurnManagerListener() {

			@Override
			public void burnStateChanged(BurnSet burnset, int burnstate,
					String burnStateID) {
			}

			@Override
			public void burnStarted(BurnSet burnset) {
				BurnGlobals.pi.getPluginProperties().put("plugin.unload.disabled",
						"true");

				synchronized (active_burnsets) {

					active_burnsets.add(burnset);
				}
			}

			@Override
			public void burnSetRemoved(BurnSet burnset) {
				MultipleDocumentInterfaceSWT mdi = UIFunctionsManagerSWT.getUIFunctionsSWT().getMDISWT();
				if (mdi == null) {
					return;
				}
				// Per-set sidebar entries use the id "burn-" plus the set's UID.
				String id = "burn-" + burnset.getUID();
				MdiEntry entry = mdi.getEntry(id);
				if (entry != null) {
					entry.close(true);
				}
			}

			@Override
			public void burnSetAdded(BurnSet burnset) {
				BurnUIUtils.createNewBurn(burnset, false);
			}

			@Override
			public void burnProgress(BurnSet burnset, double progress,
					double maxProgress, long eta_seconds) {
			}

			@Override
			public void burnFinished(BurnSet burnset, long burnState,
					String errStringID) {
				BurnGlobals.pi.getPluginProperties().put("plugin.unload.disabled",
						"false");

				synchronized (active_burnsets) {

					active_burnsets.remove(burnset);
				}
			}
		});

		// If unload ran while this method was building the view, its own close of header.dvd may
		// have happened before the entry existed. Re-checking here closes whatever this method
		// created.
		MdiEntry toClose = null;
		synchronized (this) {
			if (destroyed) {
				toClose = mdi.getEntry("header.dvd");
			}
		}
		if (toClose != null) {
			toClose.close(true);
		}

	}

	@Override
	public void unload() throws PluginException {
		// This makes unload idempotent. The flag is set under the same lock that createMainView
		// checks.
		synchronized (this) {
			if (destroyed) {
				return;
			}
			destroyed = true;
		}

		BurnGlobals.destroy();

		MultipleDocumentInterfaceSWT mdi = UIFunctionsManagerSWT.getUIFunctionsSWT().getMDISWT();

		if (mdi != null) {
			MdiEntry mainMdiEntry = mdi.getEntry("header.dvd");
			if (mainMdiEntry != null) {

				final AESemaphore close_waiter = new AESemaphore("BP:waiter");

				mainMdiEntry.addListener(new MdiCloseListener() {
					@Override
					public void mdiEntryClosed(MdiEntry entry, boolean userClosed) {
						close_waiter.release();
					}
				});

				mainMdiEntry.close(true);

				mainMdiEntry = null;

				// The extra 1000 ms sleep happens only when the close was signalled within 3000
				// ms. On timeout, teardown continues at once.
				if (close_waiter.reserve(3000)) {
					try {
						Thread.sleep(1000);
					} catch (Throwable e) {
					}
				}
			}

			mdi.removeListener(mdiEntryLoadedListener);
		}

		BurnUIUtils.destroy();

		// close_listener is null if createMainView never got past its destroyed check.
		if (close_listener != null) {

			UIExitUtilsSWT.removeListener(close_listener);
			close_listener = null;
		}

		BurnGlobals.reset();

	}
}
