/*
 * Builds the burn plugin's SWT interface around BurnSet objects: one sidebar entry per set,
 * drag-and-drop intake of downloads and local files, and a set of VuzeMessageBox dialogs for
 * starting, trial use, completion, errors, overburn, licensing, a missing disc and blanking.
 * createNewBurn asks the user once per set, then creates the sidebar entry and wires its drop,
 * close, title-count and menu listeners. Drops go through dropFiles, which screens each file with
 * canAddFile and reports the most telling rejection reason when nothing was accepted. Every dialog
 * loads the plugin's skin images when its shell is ready, most of them through addResourceBundle.
 * The static mdi field must be set before createNewBurn runs, and BurnGlobals supplies the shared
 * manager, plugin interface and localised texts.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.core.download.DiskManagerFileInfoFile;
import com.aelitis.azureus.ui.UIFunctionsManager;
import com.aelitis.azureus.ui.UserPrompterResultListener;
import com.aelitis.azureus.ui.common.viewtitleinfo.ViewTitleInfo;
import com.aelitis.azureus.ui.common.viewtitleinfo.ViewTitleInfoManager;
import com.aelitis.azureus.ui.mdi.MdiCloseListener;
import com.aelitis.azureus.ui.mdi.MdiEntry;
import com.aelitis.azureus.ui.mdi.MdiEntryDropListener;
import com.aelitis.azureus.ui.mdi.MdiEntryVitalityImage;
import com.aelitis.azureus.ui.mdi.MultipleDocumentInterface;
import com.aelitis.azureus.ui.swt.UIFunctionsManagerSWT;
import com.aelitis.azureus.ui.swt.feature.FeatureManagerUI;
import com.aelitis.azureus.ui.swt.mdi.MultipleDocumentInterfaceSWT;
import com.aelitis.azureus.ui.swt.skin.SWTSkin;
import com.aelitis.azureus.ui.swt.skin.SWTSkinObjectContainer;
import com.aelitis.azureus.ui.swt.skin.SWTSkinObjectText;
import com.aelitis.azureus.ui.swt.skin.SWTSkinProperties;
import com.aelitis.azureus.ui.swt.skin.SWTSkinPropertiesImpl;
import com.aelitis.azureus.ui.swt.views.skin.SBC_PlusFTUX;
import com.aelitis.azureus.ui.swt.views.skin.VuzeMessageBox;
import com.aelitis.azureus.ui.swt.views.skin.VuzeMessageBoxListener;
import com.calremex.plugin.burn.binutils.BurnDriveInfo;
import com.calremex.plugin.burn.binutils.BurnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.core3.util.AERunnable;
import org.gudy.azureus2.core3.util.Base32;
import org.gudy.azureus2.core3.util.Constants;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.FileUtil;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;
import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.ui.menus.MenuItem;
import org.gudy.azureus2.plugins.ui.menus.MenuItemListener;
import org.gudy.azureus2.plugins.ui.menus.MenuManager;
import org.gudy.azureus2.plugins.utils.FeatureManager;
import org.gudy.azureus2.ui.swt.Utils;

public class BurnUIUtils
{
	/**
	 * Result code that setButtonVals assigns to the Upgrade button of the expired-trial dialog, so
	 * prompterClosed can recognise it.
	 */
	private static final Integer BUTTON_UPGRADE = 0x1000;

	/**
	 * Result code given to the OK button of the first-time dialog in createNewBurn; receiving it
	 * is what marks the set as asked.
	 */
	private static final Integer BUTTON_CREATEDVD = 0x1001;

	/**
	 * Third result value passed to the insert-disc dialog built by createNoDiscWindow.
	 */
	public static int BUTTON_FAKE_BURN = 0x1002;

	/**
	 * Sidebar interface used to create and show burn entries; createNewBurn dereferences it
	 * without a null check, so it has to be assigned before any set is added.
	 */
	public static MultipleDocumentInterfaceSWT mdi;

	/**
	 * Works in two passes. While burnset.asked is false it only opens a confirmation dialog and
	 * returns; OK sets asked, applies the default TV encoding and calls this method again with
	 * autoShow true, while any other result removes the set from the manager. The second pass
	 * creates the sidebar entry and attaches the listeners and context menu that tie it to the
	 * set.
	 */
	public static void createNewBurn(final BurnSet burnset, final boolean autoShow) {
		// A null set is logged with a short stack trace and otherwise ignored.
		if (burnset == null) {
			BurnGlobals.log("Burset null " + Debug.getCompressedStackTrace(7));
			return;
		}

		if (!burnset.asked) {
			final VuzeMessageBox box = new VuzeMessageBox(
					BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.new.title"),
					BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.new.text"),
					new String[] { BurnGlobals.i18n.getLocalisedMessageText("Button.ok"),
						BurnGlobals.i18n.getLocalisedMessageText("Button.cancel"), }, 0);
			// Maps the two buttons in order to BUTTON_CREATEDVD and SWT.CANCEL, so closing the
			// dialog any other way never counts as OK.
			box.setButtonVals(new Integer[] { BUTTON_CREATEDVD, SWT.CANCEL });
			box.setListener(new VuzeMessageBoxListener() {
				public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
					addResourceBundle(soExtra.getSkin(), "com/calremex/plugin/burn/skins/",
							"skin_start");

				}
			});
			box.open(new UserPrompterResultListener() {
				public void prompterClosed(int result) {
					if (result == BUTTON_CREATEDVD) {
						burnset.asked = true;

						// The first element of the default encoding-and-country pair is taken as
						// the TV encoding.
						burnset.setTVEncoding(BurnGlobals.getDefaultEncodingAndCountry()[0]);

						// Recursing with asked now true skips the dialog and falls through to
						// building the sidebar entry.
						createNewBurn(burnset, true);
					} else {
						BurnGlobals.burnManager.removeBurnSet(burnset);
					}
				}
			});
			return;
		}

		BurnGlobals.log("Add Burnset " + burnset.toShortString());

		// The entry id is "burn-" followed by the set's UID, and the set itself becomes the
		// entry's datasource a few lines below, which is what the Remove menu item reads back.
		final MdiEntry mdiEntry = mdi.createEntryFromSkinRef("header.dvd",
				"burn-" + burnset.getUID(), "burn", burnset.getTitle(), null, null,
				true, null);

		burnset.setMdiEntry(mdiEntry);

		mdiEntry.setImageLeftID("image.sidebar.dvdburn.item");
		mdiEntry.setDatasource(burnset);

		// The entry is shown before its listeners are attached; with autoShow false it is only
		// added to the sidebar.
		if (autoShow) {
			mdi.showEntry(mdiEntry);
		}

		// The spinner image is registered but starts hidden.
		MdiEntryVitalityImage spinner = mdiEntry.addVitalityImage(SPINNER_IMAGE_ID);
		if (spinner != null) {
			spinner.setVisible(false);
		}

		mdiEntry.addListener(new MdiEntryDropListener() {
			public boolean mdiEntryDrop(MdiEntry entry, Object droppedObject) {
				return dropFiles(burnset, droppedObject);
			}
		});

		// The set is removed only when the user closed the entry; closes made by code leave it in
		// the manager.
		mdiEntry.addListener(new MdiCloseListener() {
			public void mdiEntryClosed(MdiEntry entry, boolean userClosed) {
				if (userClosed && BurnGlobals.burnManager != null) {
					BurnGlobals.burnManager.removeBurnSet(burnset);
				}
			}
		});

		// Supplies the sidebar indicator text, which is the set's current item count, for example
		// "3" for three items; every other property returns null.
		final ViewTitleInfo viewTitleInfo = new ViewTitleInfo() {
			public Object getTitleInfoProperty(int propertyID) {
				if (propertyID == ViewTitleInfo.TITLE_INDICATOR_TEXT) {
					int itemCount = burnset.getItemCount();
					return itemCount + "";
				}
				return null;
			}
		};
		mdiEntry.setViewTitleInfo(viewTitleInfo);
		// Only item additions and removals matter here: each one refreshes the indicator so the
		// count keeps up with the set. The other callbacks are left empty on purpose.
		burnset.addListener(new BurnSetListener() {
			public void burnSizeChanged(BurnSet burnset) {
			}

			public void burnSetTitleChange(String newTitle) {
			}

			public void burnSetLockChanged(BurnSet burnset, boolean locked) {
			}

			public void burnItemAdded(BurnItem item) {
				ViewTitleInfoManager.refreshTitleInfo(viewTitleInfo);
			}

			public void burnItemRemoved(BurnItem item) {
				ViewTitleInfoManager.refreshTitleInfo(viewTitleInfo);
			}

			public void readyToBurnChanged(BurnSet burnset, boolean readyToBurn) {
			}

			public void burnItemsReordered(BurnSet burnset) {
			}
		}, false);

		MenuManager menu_manager = BurnGlobals.pi.getUIManager().getMenuManager();
		// Menu items are registered under "sidebar." plus the entry id, so they only appear on
		// this entry's context menu.
		String id = "sidebar." + mdiEntry.getId();
		final List<MenuItem> entryMenuItems = new ArrayList<MenuItem>();
		MenuItem mi = menu_manager.addMenuItem(id, "MyTorrentsView.menu.rename");
		entryMenuItems.add(mi);
		mi.addListener(new MenuItemListener() {
			public void selected(MenuItem menu, Object o) {
				new RenameWindow(mdiEntry);
			}
		});
		mi = menu_manager.addMenuItem(id, "s3");
		entryMenuItems.add(mi);
		mi.setStyle(MenuItem.STYLE_SEPARATOR);
		mi = menu_manager.addMenuItem(id, "MySharesView.menu.remove");
		entryMenuItems.add(mi);
		mi.addListener(new MenuItemListener() {
			public void selected(MenuItem menu, Object target) {
				// The menu target is expected to be an MdiEntry whose datasource is a BurnSet, as
				// set up above; any other target is ignored.
				if (target instanceof MdiEntry) {
					MdiEntry info = (MdiEntry) target;

					Object ds = info.getDatasource();

					BurnSet set = (BurnSet) ds;

					BurnGlobals.burnManager.removeBurnSet(set);
				}
			}
		});
		// The entry's menu items go with the entry.
		mdiEntry.addListener(new MdiCloseListener() {
			public void mdiEntryClosed(MdiEntry entry, boolean userClosed) {
				for (MenuItem item : entryMenuItems) {
					item.remove();
				}
			}
		});
	}

	/**
	 * Accepts two kinds of drop. A String starts with a type line ("DownloadManager…" or
	 * "DiskManagerFileInfo…"), and each following line is "base32hash" for a whole download or
	 * "base32hash;index" for a single file. A String[] is a list of local paths. It returns true
	 * when one of these forms was recognised, even if nothing ended up being added, and false for
	 * anything else.
	 */
	public static boolean dropFiles(BurnSet burnset, Object droppedObject) {
		if (droppedObject instanceof String) {
			String line = (String) droppedObject;
			String[] split = line.split("\n");
			// A string with only the type line and no targets is not handled and yields false.
			if (split.length > 1) {
				String type = split[0];
				if (type.startsWith("DownloadManager")
						|| type.startsWith("DiskManagerFileInfo")) {
					DownloadManager dm = BurnGlobals.pi.getDownloadManager();
					for (int i = 1; i < split.length; i++) {
						String target = split[i];
						String[] bits = target.split(";");
						String hash = bits[0];
						// -1 means that no file index was given, so every file of the download is
						// tried.
						int file_index = -1;
						if (bits.length > 1) {
							file_index = Integer.parseInt(bits[1]);
						}

						try {
							// A hash that matches no download gives null and is skipped; a
							// DownloadException, caught below, abandons only this one line.
							Download dl = dm.getDownload(Base32.decode(hash));
							if (dl != null) {
								int numAdded = 0;
								DiskManagerFileInfo[] diskManagerFileInfo = dl.getDiskManagerFileInfo();
								// Tally of rejection reasons indexed by the NOADD_ codes (1 to 9);
								// slot 0 (CANADD) stays unused because accepted files are counted
								// in numAdded instead.
								int[] addResults = new int[15];
								if (file_index == -1) {
									for (DiskManagerFileInfo fileInfo : diskManagerFileInfo) {
										int canAdd = canAddFile(fileInfo);
										if (canAdd == CANADD) {
											BurnItem burnItem = new BurnItem(burnset, fileInfo);
											burnset.addItem(burnItem);
											numAdded++;
										} else {
											addResults[canAdd]++;
										}
									}
								} else {
									int canAdd = canAddFile(diskManagerFileInfo[file_index]);
									if (canAdd == CANADD) {
										BurnItem burnItem = new BurnItem(burnset,
												diskManagerFileInfo[file_index]);
										burnset.addItem(burnItem);
										numAdded++;
									} else {
										addResults[canAdd]++;
									}
								}
							
								// No files added, determine why
								if (numAdded == 0) {
									// Picks one reason to report. Archive, music and image
									// rejections get 10000 added, so they win whenever they occur,
									// and too-small rejections count as only 1. For example, 5
									// too-small and 1 music gives 1 against 10001, so music is
									// chosen; 2 skipped and 5 too-small gives 2 against 1, so
									// skipped is chosen. Ties keep the lower index, and with no
									// counts at all mostIndex stays 0.
									int most = 0;
									int mostIndex = 0;
									for (int j = 0; j < addResults.length; j++) {
										int num = addResults[j];
										if (num > 0) {
											if (j == NOADD_ARCHIVE || j == NOADD_MUSIC
												|| j == NOADD_IMAGE) {
												num += 10000;
											} else if (j == NOADD_TOOSMALL) {
												num = 1;
											}
										}
										if (num > most) {
											most = num;
											mostIndex = j;
										}
									}
									openNoVideosInTorrentWindow(dl, mostIndex);
								}
							}
						} catch (DownloadException e) {
						}

					}
					return true;
				}
			}
		} else if (droppedObject instanceof String[]) {
			String[] strings = (String[]) droppedObject;
			// Plain paths bypass canAddFile and are wrapped directly; only files found inside
			// dropped directories are screened.
			List<File> files = selectFilesToAdd(strings);

			for (File file : files) {
				BurnItem burnItem = new BurnItem(burnset, new DiskManagerFileInfoFile(
						file));
				burnset.addItem(burnItem);
			}
			return true;
		}
		return false;
	}

	/**
	 * Rejection codes returned by canAddFile. They also index the 15-slot tally in dropFiles, so
	 * any new code must stay below 15.
	 */
	public static final int NOADD_DELETED = 4;
	public static final int NOADD_SKIPPED = 1;
	public static final int NOADD_NOFILE = 3;
	public static final int NOADD_TOOSMALL = 2;
	public static final int NOADD_NULL = 5;
	public static final int NOADD_UNREADABLE = 6;
	public static final int NOADD_MUSIC = 7;
	public static final int NOADD_ARCHIVE = 8;
	public static final int NOADD_IMAGE = 9;

	/**
	 * Returned when a file passes every check.
	 */
	public static final int CANADD = 0;

	/**
	 * Download-level checks come first: deleted, then skipped, then a declared length below
	 * BurnGlobals.minSrcSize. After those, the file on disk goes through the File overload, so the
	 * first failing check decides the code.
	 */
	private static int canAddFile(DiskManagerFileInfo fileInfo) {
		if (fileInfo.isDeleted()) {
			BurnGlobals.log("Can't add file because it's deleted");
			return NOADD_DELETED;
		}
		if (fileInfo.isSkipped()) {
			BurnGlobals.log("Can't add file because it's skipped");
			return NOADD_SKIPPED;
		}
		if (fileInfo.getLength() < BurnGlobals.minSrcSize) {
			BurnGlobals.log("Can't add file because it's too small");
			return NOADD_TOOSMALL;
		}
		
		// getFile(true) is passed straight to the File overload, where null gives NOADD_NULL.
		return canAddFile(fileInfo.getFile(true));
	}
	
	/**
	 * Checks run in this order: null, missing, not a regular file, unreadable, shorter than
	 * minSrcSize, archive extension, audio, image. Directories fail the isFile check, so they are
	 * reported as NOADD_NOFILE.
	 */
	private static int canAddFile(File file) {
		if (file == null) {
			BurnGlobals.log("Can't add file because it's null");
			return NOADD_NULL;
		}
		if (!file.exists()) {
			BurnGlobals.log("Can't add file because it doesn't exist");
			return NOADD_NOFILE;
		}
		if (!file.isFile()) {
			BurnGlobals.log("Can't add file because it's not a file");
			return NOADD_NOFILE;
		}
		if (!file.canRead()) {
			BurnGlobals.log("Can't add file because it's unreadable");
			return NOADD_UNREADABLE;
		}
		if (file.length() < BurnGlobals.minSrcSize) {
			BurnGlobals.log("Can't add file because it's too small.");
			return NOADD_TOOSMALL;
		}

		String name = file.getName();
		// The extension is compared in lower case, so "MOVIE.RAR" is treated as an archive.
		String extension = FileUtil.getExtension(name).toLowerCase();

		// ".r[0-9][0-9]" matches split-archive parts such as ".r00" through ".r99", next to the
		// .rar, .zip and .7z extensions.
		if (extension.matches(".r[0-9][0-9]") || extension.equals(".rar")
			|| extension.equals(".zip") || extension.equals(".7z")) {
			BurnGlobals.log("Can't add file because it's a " + extension);
			return NOADD_ARCHIVE;
		}
		
		if (BurnUtils.isAudio(extension)) {
			BurnGlobals.log("Can't add file because it's an audio " + extension);
			return NOADD_MUSIC;
		}

		if (BurnUtils.isImage(extension)) {
			BurnGlobals.log("Can't add file because it's an image " + extension);
			return NOADD_IMAGE;
		}
		
		return CANADD;
	}

	/**
	 * The detail text key ends in "p" when origUses is above 1 and in "s" otherwise; for example
	 * origUses 1 selects "burn.dlg.trial.s" and passes "1" and the remaining count as arguments.
	 * Any result other than SWT.CANCEL opens the set's window.
	 */
	public static void openTrialWindow(final BurnSet burnset, final long remainingUses, long origUses) {
		
		final VuzeMessageBox box = new VuzeMessageBox(
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.trial.title"),
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.trial.text",
					new String[] { burnset.getTitle() }),
				new String[] {
					BurnGlobals.i18n.getLocalisedMessageText("Button.burn.no-upgrade"),
					BurnGlobals.i18n.getLocalisedMessageText("Button.upgrade"), }, 0);
		box.setListener(new VuzeMessageBoxListener() {

			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();
				addResourceBundle(skin, "com/calremex/plugin/burn/skins/",
						"skin_trial");
				box.setIconResource("image.burn.dlg.header");

				skin.createSkinObject("burn.dlg.trial",
						"burn.dlg.trial", soExtra);

				SWTSkinObjectText soInfo = (SWTSkinObjectText) skin.getSkinObject(
						"trial-info", soExtra);
				if (soInfo != null) {
					// origUses is read from the enclosing parameter inside the listener, so it
					// must stay effectively final.
					String id = "burn.dlg.trial." + (origUses > 1 ? "p" : "s");
					String text = BurnGlobals.i18n.getLocalisedMessageText(id,
							new String[] { origUses + "", remainingUses + "" });
					soInfo.setText(text);
				}
			}
		});
		box.open(new UserPrompterResultListener() {
			public void prompterClosed(int result) {
				if (result != SWT.CANCEL && burnset != null) {
					burnset.showWindow();
				}
			}
		});

	}

	/**
	 * Only the Upgrade button leads anywhere: it tags the source as "dlg-trial-expired" and shows
	 * the "Plus" sidebar entry. Cancel or any other close does nothing.
	 */
	public static void openExpiredTrialWindow(final BurnSet burnset, final long remainingUses, final long origUses) {
		final VuzeMessageBox box = new VuzeMessageBox(
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.trial.expired.title"),
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.trial.expired.text",
					new String[] { burnset.getTitle() }),
				new String[] {
					BurnGlobals.i18n.getLocalisedMessageText("Button.upgrade"),
					BurnGlobals.i18n.getLocalisedMessageText("Button.burn.cancel"), }, 0);
		box.setButtonVals(new Integer[] { BUTTON_UPGRADE, SWT.CANCEL });
		box.setListener(new VuzeMessageBoxListener() {

			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();
				addResourceBundle(skin, "com/calremex/plugin/burn/skins/",
						"skin_trial_expired");
				box.setIconResource("image.burn.dlg.header");

				String id = "burn.dlg.trial.expired";
				skin.createSkinObject(id, id, soExtra);

				SWTSkinObjectText soInfo = (SWTSkinObjectText) skin.getSkinObject(
						"trial-info", soExtra);
				if (soInfo != null) {
					String text = BurnGlobals.i18n.getLocalisedMessageText(id,
							new String[] { origUses + "", remainingUses + "" });
					soInfo.setText(text);
				}
			}
		});
		box.open(new UserPrompterResultListener() {
			public void prompterClosed(int result) {
				if (result == BUTTON_UPGRADE) {
					SBC_PlusFTUX.setSourceRef("dlg-trial-expired");
					MultipleDocumentInterface mdi = UIFunctionsManager.getUIFunctions().getMDI();
					mdi.showEntryByID("Plus");
					return;
				}
			}
		});

	}

	/**
	 * A result of 0 removes the set from the manager. Any other result keeps the set but calls
	 * cleanup on it, except in builds where Constants.IS_CVS_VERSION is set.
	 */
	public static void openBurnCompleteWindow(final BurnSet burnset) {
		final VuzeMessageBox box = new VuzeMessageBox(
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.done.title"),
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.done.text",
					new String[] { burnset.getTitle() }),
				new String[] {
					BurnGlobals.i18n.getLocalisedMessageText("Button.burn.nokeep"),
					BurnGlobals.i18n.getLocalisedMessageText("Button.burn.keep"), }, 0);
		box.setListener(new VuzeMessageBoxListener() {

			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();
				addResourceBundle(skin, "com/calremex/plugin/burn/skins/", "skin_done");
				box.setIconResource("image.burn.dlg.header");

				String id = "burn.dlg.done";
				skin.createSkinObject(id, id, soExtra);
			}

		});
		box.open(new UserPrompterResultListener() {
			public void prompterClosed(int result) {
				if (result == 0) {
					if (BurnGlobals.burnManager != null) {
						BurnGlobals.burnManager.removeBurnSet(burnset);
					}
				} else {
					if (!Constants.IS_CVS_VERSION) {
						burnset.cleanup();
					}
				}
			}
		});
	}

	
	/**
	 * Loads path+name as a ResourceBundle through the plugin's class loader and the default
	 * locale, then adds it to the skin's properties. A missing bundle is only logged. The plugin's
	 * skinImages.properties is registered with the skin's image loader either way, so header
	 * images still resolve.
	 */
	public static void addResourceBundle(SWTSkin skin, String path, String name) {
		String sFile = path + name;
		ClassLoader loader = BurnPlugin.class.getClassLoader();
		SWTSkinProperties skinProperties = skin.getSkinProperties();
		try {
			ResourceBundle subBundle = ResourceBundle.getBundle(sFile, Locale.getDefault(), loader);
			skinProperties.addResourceBundle(subBundle, path, loader);
		} catch (MissingResourceException mre) {
			Debug.out(mre);
		}

		SWTSkinPropertiesImpl imageProps = new SWTSkinPropertiesImpl(BurnPlugin.class.getClassLoader(), "com/calremex/plugin/burn/skins/", "skinImages.properties");
		skin.getImageLoader(skinProperties).addSkinProperties(imageProps);
	}

	/**
	 * With allowReportError, the Report button returns 1 and Close returns SWT.OK, and the default
	 * button is index 1 (Close). Without it, only SWT.OK is mapped. A result of 1 writes the
	 * localised error text, when an id is given, plus the set's short description to the debug
	 * log.
	 */
	public static void openBurnErrorWindow(final BurnSet burnset, final String errStringID, final boolean allowReportError) {
		final VuzeMessageBox box = new VuzeMessageBox(
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.err.title"),
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.err.text",
					new String[] { burnset.getTitle() }),
				new String[] {
					allowReportError ? BurnGlobals.i18n.getLocalisedMessageText("Button.reportError") : null,
					BurnGlobals.i18n.getLocalisedMessageText("Button.close"), }, allowReportError ? 1 : 0);
		if (allowReportError) {
			box.setButtonVals(new Integer[] { 1, SWT.OK });
		} else {
			box.setButtonVals(new Integer[] { SWT.OK });
		}
		box.setListener(new VuzeMessageBoxListener() {
			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();
				addResourceBundle(skin, "com/calremex/plugin/burn/skins/", "skin_done");
				box.setIconResource("image.burn.dlg.header");
				// A null errStringID leaves the skin's error-info text untouched.
				if (errStringID != null) {
					SWTSkinObjectText soErrorBox = (SWTSkinObjectText) skin.getSkinObject(
							"error-info", soExtra);
					if (soErrorBox != null) {
						soErrorBox.setText(BurnGlobals.i18n.getLocalisedMessageText(errStringID));
					}
				} 
			}
		});
		box.open(new UserPrompterResultListener() {
			public void prompterClosed(int result) {
				if (result == 1) {
					String sni = errStringID == null
							? ""
							: (BurnGlobals.i18n.getLocalisedMessageText(errStringID)
									+ "\n");
					sni += burnset.toShortString();
					Debug.out(sni);
				}
			}
		});

	}

	/**
	 * Walks the control tree depth first and focuses the Button whose "ButtonNo" data equals pos.
	 * Controls that are neither buttons nor composites are skipped, and buttons without numeric
	 * data are ignored.
	 */
	static void hackButtonFocus(Composite shell, int pos) {
		Control[] children = shell.getChildren();
		for (Control control : children) {
			if (control instanceof Button) {
				Button button = (Button) control;
				Object data = button.getData("ButtonNo");
				if (data instanceof Number) {
					int buttonNo = ((Number) data).intValue();
					if (buttonNo == pos) {
						button.setFocus();
						return;
					}
				}
			} else {
				if (control instanceof Composite) {
					Composite c = (Composite) control;
					hackButtonFocus(c, pos);
				}
			}
		}
	}

	/**
	 * Plain files are taken as they are; directories are scanned one level
	 * deep and only their addable files are kept.
	 */
	public static List<File> selectFilesToAdd(String[] files) {
		// Paths that do not exist or cannot be read are dropped silently. listFiles returns null
		// on an I/O error, in which case the directory adds nothing. Subdirectories fail
		// canAddFile, so the scan never recurses.
		List<File> result = new ArrayList<File>();
		for (String path : files) {
			File f = new File(path);
			if (f.exists() && f.canRead()) {
				if (f.isDirectory()) {
					File[] dir_files = f.listFiles();
					if (dir_files != null) {
						for (File df : dir_files) {
							int canAdd = canAddFile(df);
							if (canAdd == CANADD) {
								result.add(df);
							}
						}
					}
				} else {
					result.add(f);
				}
			}
		}
		return result;
	}

	/**
	 * Image id for the sidebar entry's spinner, added hidden in createNewBurn.
	 */
	private static final String SPINNER_IMAGE_ID = "image.sidebar.dvdburn.spin";

	/**
	 * Passes 0 as the reason, which uses the text for code 0 when it exists and the generic text
	 * otherwise.
	 */
	public static void openNoVideosInTorrentWindow(Download download) {
		openNoVideosInTorrentWindow(download, 0);
	}

	/**
	 * mostDueTo picks the detail text "burn.dlg.torrent.nomedia.<code>". For example, a music
	 * rejection (7) uses "burn.dlg.torrent.nomedia.7" when that key exists and falls back to
	 * "burn.dlg.torrent.nomedia" when it does not.
	 */
	public static void openNoVideosInTorrentWindow(Download download, int mostDueTo) {
		BurnGlobals.log("NoVideosInTorrent via " + Debug.getCompressedStackTrace(4));
		final VuzeMessageBox box = new VuzeMessageBox(
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.torrent.nomedia.title"),
				BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.torrent.nomedia.text",
					new String[] { download.getName() }),
				new String[] { BurnGlobals.i18n.getLocalisedMessageText("Button.ok") },
				0);
		box.setListener(new VuzeMessageBoxListener() {
			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();
				addResourceBundle(skin, "com/calremex/plugin/burn/skins/", "skin_nomediafiles");
				box.setIconResource("image.burn.dlg.header");

				String id = "burn.dlg.nomedia";
				skin.createSkinObject(id, id, soExtra);
				
				SWTSkinObjectText soText = (SWTSkinObjectText) skin.getSkinObject(
						"nomedia-info", soExtra);
				if (soText != null) {
					if ( BurnGlobals.i18n.hasLocalisedMessageText( "burn.dlg.torrent.nomedia." + mostDueTo ) ){
						soText.setTextID("burn.dlg.torrent.nomedia." + mostDueTo);
					}else{
						soText.setTextID("burn.dlg.torrent.nomedia");
					}
				}
			}
		});

		box.open(new UserPrompterResultListener() {
			public void prompterClosed(int result) {
			}
		});
	}

	/**
	 * Both title and text keys start with "burn.dlg.actual.overburn" when actual is set and with
	 * "burn.dlg.est.overburn" otherwise. The bare prefix key receives overBy formatted as a byte
	 * count. The box is opened without a result listener and returned so the caller can keep hold
	 * of it.
	 */
	public static VuzeMessageBox openOverBurnWindow(final BurnSet burnset,
			final boolean actual, final long overBy) {
		String prefix = actual ? "burn.dlg.actual.overburn" : "burn.dlg.est.overburn";
		final VuzeMessageBox box = new VuzeMessageBox(
				BurnGlobals.i18n.getLocalisedMessageText(prefix + ".title"),
				BurnGlobals.i18n.getLocalisedMessageText(prefix + ".text",
					new String[] { burnset.getTitle() }),
				new String[] { BurnGlobals.i18n.getLocalisedMessageText("Button.ok") },
				0);
		box.setListener(new VuzeMessageBoxListener() {
			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();
				addResourceBundle(skin, "com/calremex/plugin/burn/skins/",
						"skin_overburn");
				box.setIconResource("image.burn.dlg.header");

				String id = "burn.dlg.overburn";
				skin.createSkinObject(id, id, soExtra);
				
				SWTSkinObjectText soDeviceArea = (SWTSkinObjectText) skin.getSkinObject(
						"overburn-info", soExtra);
				if (soDeviceArea != null) {
					soDeviceArea.setText(BurnGlobals.i18n.getLocalisedMessageText(prefix,
							new String[] { BurnGlobals.pi.getUtilities().getFormatters().formatByteCountToKiBEtc(
									overBy) }));
				}
				
			}
		});
		box.open(null);
		return box;
	}

	/**
	 * With no full licence the trial offer is shown. Revoked, cancelled and activation-denied
	 * licences each get their own dialog, and every other state falls back to the trial offer.
	 */
	public static void openNoLicenceWindow(BurnSet burnset) {
		FeatureManager.Licence fullLicence = BurnFeatureManagerUtils.getFullLicence();

		if (fullLicence == null) {
			FeatureManagerUI.openTrialAskWindow();
		} else {
			int state = fullLicence.getState();
			if (state == FeatureManager.Licence.LS_REVOKED) {
				FeatureManagerUI.openLicenceRevokedWindow(fullLicence);
			} else if (state == FeatureManager.Licence.LS_CANCELLED) {
				FeatureManagerUI.openLicenceCancelledWindow(fullLicence);
			} else if (state == FeatureManager.Licence.LS_ACTIVATION_DENIED) {
				FeatureManagerUI.openLicenceActivationDeniedWindow(fullLicence);
			} else {
				FeatureManagerUI.openTrialAskWindow();
			}
		}
	}
	

	/**
	 * With real false, this sets a wait cursor on the main shell, scans for DVD drives and, if
	 * neither a drive nor a forced drive is found, opens a no-drive dialog and returns null. With
	 * real true, the drive check is skipped. Otherwise it returns the insert-disc dialog unopened
	 * for the caller to open; its shellReady resets the main cursor.
	 */
	public static VuzeMessageBox createNoDiscWindow(final boolean real,
			final BurnSet burnset, final String additionalInfo) {

		if (!real) {
			// The cursor change is sent to the SWT thread, so this method can be called from other
			// threads.
			Utils.execSWTThread(new AERunnable() {
				public void runSupport() {
					Shell shell = UIFunctionsManagerSWT.getUIFunctionsSWT().getMainShell();
					if (shell != null) {
						shell.setCursor(shell.getDisplay().getSystemCursor(
								SWT.CURSOR_WAIT));
					}
				}
			});
		}

		// With real true, the list stays empty and no drive scan takes place; the check below only
		// applies when real is false.
		final List<BurnDriveInfo> dvdDrives = real ? new ArrayList<BurnDriveInfo>()
				: BurnUtils.getDVDDrives(burnset.getDestinationFolder());
		BurnDriveInfo forcedDrive = BurnGlobals.getForcedDrive();

		if (!real && forcedDrive == null && dvdDrives.size() == 0) {
			final VuzeMessageBox boxNoDrive = new VuzeMessageBox(
					BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.nodrive.title"),
					BurnGlobals.i18n.getLocalisedMessageText("burn.dlg.nodrive.text",
							new String[] { burnset.getTitle() }),
							new String[] { BurnGlobals.i18n.getLocalisedMessageText("Button.ok"), },
							0);
			boxNoDrive.setListener(new VuzeMessageBoxListener() {
				public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
					SWTSkin skin = soExtra.getSkin();

					SWTSkinProperties skinProperties = skin.getSkinProperties();
					SWTSkinPropertiesImpl imageProps = new SWTSkinPropertiesImpl(
							BurnPlugin.class.getClassLoader(), "com/calremex/plugin/burn/skins/",
					"skinImages.properties");
					skin.getImageLoader(skinProperties).addSkinProperties(imageProps);
					boxNoDrive.setIconResource("image.burn.dlg.header");
					// Clears the wait cursor set above once the dialog is on screen.
					Shell mainShell = UIFunctionsManagerSWT.getUIFunctionsSWT().getMainShell();
					if (mainShell != null) {
						mainShell.setCursor(null);
					}
				}
			});
			boxNoDrive.open(null);
			return null;
		}

		final VuzeMessageBox mbNoDisk = new VuzeMessageBox(
				MessageText.getString("burn.dlg.insertdvd.title"),
				MessageText.getString("burn.dlg.insertdvd.text"),
				new String[] { MessageText.getString("Button.burn.burnDVD"),
					MessageText.getString("Button.cancel") }, 0);
		mbNoDisk.setSubTitle(MessageText.getString("burn.dlg.insertdvd.subtitle"));
		mbNoDisk.setButtonVals(new Integer[] { SWT.OK, SWT.CANCEL,
				BUTTON_FAKE_BURN });

		// A manager still in the scanning state moves to waiting for this set while the disc
		// prompt is up; any other state is left as it is.
		if (BurnGlobals.burnManager.getBurnState() == BurnManager.BURNSTATE_SCANNING) {
			BurnGlobals.burnManager.setBurnState(burnset, BurnManager.BURNSTATE_WAITING,
					null);
		}

		mbNoDisk.setListener(new VuzeMessageBoxListener() {
			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();

				SWTSkinProperties skinProperties = skin.getSkinProperties();
				SWTSkinPropertiesImpl imageProps = new SWTSkinPropertiesImpl(
						BurnPlugin.class.getClassLoader(), "com/calremex/plugin/burn/skins/",
				"skinImages.properties");
				skin.getImageLoader(skinProperties).addSkinProperties(imageProps);
				mbNoDisk.setIconResource("image.burn.dlg.header");
				Shell mainShell = UIFunctionsManagerSWT.getUIFunctionsSWT().getMainShell();
				if (mainShell != null) {
					mainShell.setCursor(null);
				}

				// Builds where Constants.isCVSVersion is true replace the subtitle with
				// additionalInfo when it is given.
				if (Constants.isCVSVersion() && additionalInfo != null) {
					mbNoDisk.setSubTitle(additionalInfo);
				}
			}
		});

		return mbNoDisk;
	}
	
	/**
	 * Returned unopened. Blank-and-burn maps to SWT.OK and Cancel to SWT.CANCEL, and once shown
	 * the dialog clears the main shell's cursor.
	 */
	public static VuzeMessageBox createAskBlankWindow(final BurnSet burnset) {
		final VuzeMessageBox mb = new VuzeMessageBox(
				MessageText.getString("burn.dlg.ask.blank.title"),
				MessageText.getString("burn.dlg.ask.blank.text"),
				new String[] { MessageText.getString("Button.blank.and.burn"),
					MessageText.getString("Button.cancel") }, 0);
		mb.setSubTitle(MessageText.getString("burn.dlg.ask.blank.subtitle"));
		mb.setButtonVals(new Integer[] { SWT.OK, SWT.CANCEL });

		mb.setListener(new VuzeMessageBoxListener() {
			public void shellReady(Shell shell, SWTSkinObjectContainer soExtra) {
				SWTSkin skin = soExtra.getSkin();

				SWTSkinProperties skinProperties = skin.getSkinProperties();
				SWTSkinPropertiesImpl imageProps = new SWTSkinPropertiesImpl(
						BurnPlugin.class.getClassLoader(), "com/calremex/plugin/burn/skins/",
				"skinImages.properties");
				skin.getImageLoader(skinProperties).addSkinProperties(imageProps);
				mb.setIconResource("image.burn.dlg.header");
				Shell mainShell = UIFunctionsManagerSWT.getUIFunctionsSWT().getMainShell();
				if (mainShell != null) {
					mainShell.setCursor(null);
				}
			}
		});

		return mb;
	}

	/**
	 * Teardown hook that removes the columns BurnView registered.
	 */
	public static void destroy() {
		BurnView.unregisterColumns();
	}
}
