/*
 * Adds burn sets to the client's sidebar and table menus once an SWT UI attaches, and blocks
 * quitting while a burn is running. initialize sets up globals and registers a UI listener. For
 * each SWT attach, createMainView builds the sidebar entries, the create and settings menu items,
 * the drop handlers and a submenu on each torrent or file table, then follows burn-manager events.
 * The quit check and the burn listener share a per-attach set of active burn sets. The destroyed
 * flag is guarded by the object's monitor and lets unload and a concurrent attach detect each
 * other. unload removes what attach added and resets the globals last.
 */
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.core3.util.Base32;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.plugins.PluginException;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.UnloadablePlugin;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.torrent.Torrent;
import org.gudy.azureus2.plugins.ui.Graphic;
import org.gudy.azureus2.plugins.ui.UIInstance;
import org.gudy.azureus2.plugins.ui.UIManager;
import org.gudy.azureus2.plugins.ui.UIManagerListener;
import org.gudy.azureus2.plugins.ui.menus.MenuItem;
import org.gudy.azureus2.plugins.ui.menus.MenuItemFillListener;
import org.gudy.azureus2.plugins.ui.menus.MenuItemListener;
import org.gudy.azureus2.plugins.ui.menus.MenuManager;
import org.gudy.azureus2.plugins.ui.tables.TableContextMenuItem;
import org.gudy.azureus2.plugins.ui.tables.TableManager;
import org.gudy.azureus2.plugins.ui.tables.TableRow;
import org.gudy.azureus2.ui.swt.UIExitUtilsSWT;
import org.gudy.azureus2.ui.swt.Utils;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;
import org.gudy.azureus2.ui.swt.shells.MessageBoxShell;

/**
 * Unloadable plugin whose UI pieces are built per attach and kept in fields so that unload can
 * remove them.
 */
public class
BurnPlugin
	implements UnloadablePlugin
{
	/**
	 * Each attach adds one top-level item per listed table; unload removes every item collected
	 * here.
	 */
	private List<TableContextMenuItem>	add_to_dvd_menus = new ArrayList<TableContextMenuItem>();
	
	/* (non-Javadoc)
	 * @see org.gudy.azureus2.plugins.Plugin#initialize(org.gudy.azureus2.plugins.PluginInterface)
	 */
	public void initialize(final PluginInterface pi)
		throws PluginException
	{
		
		// When init fails, no UI listener is registered, so attachUI never runs for this plugin.
		if ( !BurnGlobals.init(pi) ){
			
			return;
		}
		
		UIManager uiManager = pi.getUIManager();
		uiManager.addUIListener(new UIManagerListener() {
			/* (non-Javadoc)
			 * @see org.gudy.azureus2.plugins.ui.UIManagerListener#UIDetached(org.gudy.azureus2.plugins.ui.UIInstance)
			 */
			public void UIDetached(UIInstance instance) {
			}
			
			/* (non-Javadoc)
			 * @see org.gudy.azureus2.plugins.ui.UIManagerListener#UIAttached(org.gudy.azureus2.plugins.ui.UIInstance)
			 */
			public void UIAttached(UIInstance instance) {
				// Only SWT instances are handled, and the work is moved onto the SWT thread
				// because attachUI loads images and builds menus and sidebar entries.
				if (instance instanceof UISWTInstance) {
					Utils.execSWTThread(new Runnable(){
						public void run() {
							attachUI((UISWTInstance) instance, pi);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Makes sure the skin resource bundle is added only once, even when the UI attaches more than
	 * once.
	 */
	protected boolean resourceBundleAdded;
	
	
	protected void
	attachUI(
		UISWTInstance ui, PluginInterface pi)
	{
		BurnGlobals.setUI(ui);
		
		if( !resourceBundleAdded ) {
			BurnUIUtils.addResourceBundle(SWTSkinFactory.getInstance(), "com/calremex/plugin/burn/skins/", "skin");
			resourceBundleAdded = true;
		}
		
		createMainView( ui, pi );
	}
	
	/**
	 * The quit check from the latest attach, kept so that the next attach or unload can remove it.
	 */
	private UIExitUtilsSWT.canCloseListener	close_listener;
	
	private void
	createMainView(
		final UISWTInstance ui, final PluginInterface pi)
	{
		// An attach that starts after unload has set destroyed builds nothing.
		synchronized(this){
			
			if ( destroyed ){
				
				return;
			}
		}
		
		// Burn sets whose burn has started and not yet finished for this attach. Access is
		// synchronized on the set itself because burn events and the quit check may run on
		// different threads.
		final Set<BurnSet>		active_burnsets = new HashSet<BurnSet>();
		
		// A UI that attaches again replaces the quit check of the earlier attach.
		if ( close_listener != null ){
			UIExitUtilsSWT.removeListener( close_listener );
		}
		close_listener = new UIExitUtilsSWT.canCloseListener() {
			
			public boolean canClose(){
				// Only one active set is picked out under the lock, and the dialog opens after the
				// lock is released. The burn listener can still update the set while the modal
				// dialog waits.
				BurnSet active;
				synchronized( active_burnsets ){
					if ( active_burnsets.size() == 0 ){
						active = null;
					}else{
						active = active_burnsets.iterator().next();
					}
				}
				if ( active == null ){
					return true;
				}
				final String title = MessageText.getString("burn.active.quit.title");
				final String text = MessageText.getString("burn.active.quit.text", new String[]{ active.getTitle()});
			
				// Button 0 is quit and button 1 is abort, so waitUntilClosed returns 0 only when
				// quit is chosen.
				final MessageBoxShell mb = new MessageBoxShell(
						title, text,
						new String[]{ MessageText.getString("UpdateWindow.quit"), MessageText.getString("Content.alert.notuploaded.button.abort"), },
						1);
				
				mb.open(null);
				int result = mb.waitUntilClosed();
				
				// On quit, willBeClosing is set and all transcodes are stopped before closing is
				// allowed. Any other result, such as abort, keeps the client open.
				if ( result == 0 ){
				
					BurnGlobals.willBeClosing = true;
					
					BurnGlobals.stopAllTranscodes();
				}
				
				if ( result == 0 ){
					return true;
				}
				return false;
			}
		};
		UIExitUtilsSWT.addListener( close_listener );

		MenuManager menu_manager = BurnGlobals.pi.getUIManager().getMenuManager();
		
		// The MDI is also stored in BurnUIUtils.mdi so the helper methods can reach it.
		MultipleDocumentInterfaceSWT mdi = BurnUIUtils.mdi = UIFunctionsManagerSWT.getUIFunctionsSWT().getMDISWT();
		{
			MdiEntry entry = mdi.getEntry("BurnInfo");
			if (entry != null) {
				entry.close(true);
			}
			
			String create_new_text = BurnGlobals.i18n.getLocalisedMessageText("burn.create.new");
			
			// Each time header.dvd loads, any existing add icon is hidden before a new one is
			// added, so reloads do not show several add icons.
			mdiEntryLoadedListener = new MdiEntryLoadedListener() {
				public void mdiEntryLoaded(MdiEntry entry) {
					if (!entry.getId().equals("header.dvd")) {
						return;
					}
					MdiEntryVitalityImage[] vitalityImages = entry.getVitalityImages();
					for (MdiEntryVitalityImage vit : vitalityImages) {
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
			
			String menuID = "sidebar.header.dvd";
			
			// Text between "!" marks is used as it stands, unlike the resource key given to the
			// next item.
			MenuItem mi = menu_manager.addMenuItem( menuID, "!" + create_new_text + "!");
			mi.addListener(new MenuItemListener(){
				
				public void selected(
						MenuItem menu, Object target){
					
					BurnGlobals.burnManager.addBurnSet( new BurnSet());
				}
			});
			
			// Opens the configuration view at the burn plugin's section, if UI functions are
			// available.
			mi = menu_manager.addMenuItem( menuID, "ConfigView.title.short");
			mi.addListener(new MenuItemListener() {
				public void selected(MenuItem menu, Object target) {
					UIFunctions uif = UIFunctionsManager.getUIFunctions();
					if (uif != null) {
						uif.getMDI().showEntryByID("ConfigView", "burn.plugin.name");
					}
				}
			});
			
				// main entry
			
			MdiEntry entryAbout = mdi.createEntryFromSkinRef(
				"header.dvd",
				"burn-new",
				"burn.ftux",
				MessageText.getString("mdi.entry.about.dvdburn"),
				null,
				null,
				false,
				null);
			
			// The entry "burn-new" comes from skin ref "burn.ftux" and sits under header.dvd,
			// which is expanded so the entry is visible.
			entryAbout.setImageLeftID( "image.sidebar.dvdburn" );

			entryAbout.setExpanded( true );
												
			// A context menu ID is "sidebar." followed by the entry ID, which gives
			// "sidebar.burn-new" here.
			menuID = "sidebar." + entryAbout.getId();

			mi = menu_manager.addMenuItem( menuID, "!" + create_new_text + "!");
			mi.addListener(
				new MenuItemListener()
				{
					public void
					selected(
						MenuItem 		menu,
						Object 			target )
					{
						BurnGlobals.burnManager.addBurnSet( new BurnSet());
					}
				});
		
			// A drop always creates a fresh BurnSet. It is added to the manager only when
			// dropFiles accepts the dropped object; otherwise it is deleted so that no empty set
			// is left behind.
			dropListener = new MdiEntryDropListener() {
				public boolean mdiEntryDrop(MdiEntry entry, Object droppedObject) {
					BurnSet burnset = new BurnSet();
					if (BurnUIUtils.dropFiles(burnset, droppedObject)) {
						BurnGlobals.burnManager.addBurnSet(burnset);
						return true;
					} else {
						burnset.delete();
						return false;
					}
				}
			};
			// Kept in a field, so a later attach and unload() can remove it.
			mdi.removeListener(dropLoadedListener);
			// The drop listener is attached again whenever header.dvd is loaded, so a recreated
			// header entry still accepts drops.
			mdi.addListener(dropLoadedListener = new MdiEntryLoadedListener() {
				public void mdiEntryLoaded(MdiEntry entry) {
					if ("header.dvd".equals(entry.getId())) {
						entry.addListener(dropListener);
					}
				}
			});
			
			// The about entry accepts drops as well.
			entryAbout.addListener(dropListener);
		}

							
		
		TableManager table_manager = pi.getUIManager().getTableManager();
		
		String[]	tables = { 
				"MyTorrents",
				"MyTorrents.big", 
				"MySeeders",
				"MySeeders.big", 
				"MyLibrary.big",
				"Unopened",
				"Unopened.big",
				"Files", };
		
		// Both icons are loaded once per attach and shared by every table's menu and by every
		// burn-set child item.
		Image image		= ui.loadImage( "com/calremex/plugin/burn/images/left_nav_dvd_icon.png" );
		Graphic menu_icon	= ui.createGraphic(image);
		
		Image image2		= ui.loadImage( "com/calremex/plugin/burn/images/left_nav_new_dvd_icon.png" );
		Graphic menu_icon2	= ui.createGraphic(image2);
				
		for ( String table: tables ){

			// STYLE_MENU turns this item into a submenu, and its children are rebuilt on each show
			// by the fill listener below.
			final TableContextMenuItem add_menu = table_manager.addContextMenuItem(table, "burn.menu.addtodvd");

			add_menu.setStyle(MenuItem.STYLE_MENU );
			
			add_menu.setGraphic( menu_icon );
			
			add_to_dvd_menus.add( add_menu );
			
			add_menu.addFillListener(
					new MenuItemFillListener() {
						public void menuWillBeShown(
								MenuItem menu, Object target) {
							// The target is the array of rows selected when the menu opens.
							TableRow[] rows = (TableRow[])target;
							
								// build a fake drop: a header line followed by one torrent hash (optionally ";fileindex") per line

							final StringBuffer fake_drop = new StringBuffer();
							
							// A download row adds "DownloadManager\n" followed by "<base32
							// hash>\n", and a file row with index 3 adds "<base32 hash>;3\n". Rows
							// of other types, or with no torrent, add nothing, so the header line
							// may stand alone.
							fake_drop.append( "DownloadManager" ).append( "\n" );
							
							for ( TableRow row: rows ){
								
								Object ds = row.getDataSource();
								
								if ( ds instanceof Download ){
									
									Download download = (Download)ds;
									
									Torrent t = download.getTorrent();
									
									if ( t != null ){
										
										fake_drop.append( Base32.encode( t.getHash()) ).append( "\n" );
									}
								}else if ( ds instanceof DiskManagerFileInfo ){
									
									DiskManagerFileInfo file = (DiskManagerFileInfo)ds;
									
									// A file whose download or torrent cannot be read is logged
									// and skipped; the rest of the menu is still built.
									try{
										Download download = file.getDownload();

										Torrent t = download.getTorrent();
									
										if ( t != null ){
											
											fake_drop.append( Base32.encode( t.getHash()));
											
											fake_drop.append( ";" ).append( file.getIndex());
										
											fake_drop.append( "\n" );
										}
									}catch( Throwable e ){
										
										Debug.out( e );
									}
								}
							}
							
							// Old children are cleared first, otherwise each opening would add
							// another copy of every item.
							menu.removeAllChildItems();
							
							TableContextMenuItem add_new = 
								table_manager.addContextMenuItem(add_menu, "burn.menu.addtodvd.create");
							
							// The drop text is fixed when the menu is shown, so a later click acts
							// on that selection.
							final String fake_drop_str = fake_drop.toString();
							
							add_new.addMultiListener(
									new MenuItemListener(){
										
										public void 
										selected(
											MenuItem 	_menu,
											Object 		target ) 
										{
											BurnSet burnset = new BurnSet();
											
											// Uses the same create-or-discard rule as a real drop.
											if (BurnUIUtils.dropFiles(burnset, fake_drop_str)) {
												BurnGlobals.burnManager.addBurnSet(burnset);
											} else {
												burnset.delete();
											}
										}
									});

							
							TableContextMenuItem sep = table_manager.addContextMenuItem(add_menu, "sep");
							
							sep.setStyle(MenuItem.STYLE_SEPARATOR );
							
							final List<BurnSet> burn_sets = BurnGlobals.burnManager.getBurnSets();
							
							// One child is added per existing burn set, labelled with the set's
							// literal title. Choosing it drops the selection into that set, and
							// dropFiles' result is not checked.
							for ( final BurnSet burn_set: burn_sets ){
									
								TableContextMenuItem dvd = table_manager.addContextMenuItem(add_menu, "!" + burn_set.getTitle() + "!");
								
								dvd.setGraphic( menu_icon2 );
								
								dvd.addMultiListener(
										new MenuItemListener(){
											
											public void 
											selected(
												MenuItem 	_menu,
												Object 		target ) 
											{
												BurnUIUtils.dropFiles(burn_set, fake_drop_str);
											}
										});
							}
							
							menu.setEnabled( true );
						}
					});
			
			add_menu.addMultiListener(
				new MenuItemListener()
				{
					public void 
					selected(
						MenuItem 	menu,
						Object 		target ) 
					{
						TableRow[] rows = (TableRow[])target;

						boolean enabled = true;

						for ( TableRow row: rows ){
							
							row.getDataSource();
						}
						
						menu.setEnabled( enabled );
					}
				});
		}
		

		BurnGlobals.burnManager.addListener(new BurnManagerListener() {
			
			public void 
			burnStateChanged(
				BurnSet 	bs,
				int 		new_state, 
				String 		details )
			{
			
			}
			
			public void 
			burnStarted(
				BurnSet bs) 
			{
				// While a burn runs, plugin.unload.disabled is "true", and burnFinished puts it
				// back to "false".
				BurnGlobals.pi.getPluginProperties().put( "plugin.unload.disabled", "true" );

				synchronized( active_burnsets ){
					
					active_burnsets.add( bs );
				}
			}

			public void 
			burnSetRemoved(
				BurnSet bs) 
			{
				// The view of a removed set has the ID "burn-" plus its UID, so UID 7 closes
				// "burn-7". Nothing happens when there is no MDI.
				MultipleDocumentInterfaceSWT mdi = UIFunctionsManagerSWT.getUIFunctionsSWT().getMDISWT();
				if (mdi == null) {
					return;
				}
				String id = "burn-" + bs.getUID();
				MdiEntry entry = mdi.getEntry(id);
				if (entry != null) {
					entry.close(true);
				}
			}
			
			public void 
			burnSetAdded(
				BurnSet bs) 
			{
				BurnUIUtils.createNewBurn(bs, false );
			}
			

			public void 
			burnProgress(
				BurnSet bs, 
				double 	done, 
				double 	total,
				long	eta ) 
			{
			}

			public void 
			burnFinished(
				BurnSet bs,
				long 	status,
				String 	error )
			{
				BurnGlobals.pi.getPluginProperties().put( "plugin.unload.disabled", "false" );
				
				synchronized( active_burnsets ){
					
					active_burnsets.remove( bs );
				}
			}
		});
		
		// Checked again at the end: if unload ran while this method was building, header.dvd is
		// looked up under the lock and closed after the lock is released.
		MdiEntry toClose = null;

		synchronized( this ){
			
			if ( destroyed ){

				toClose = mdi.getEntry("header.dvd" );
			}
		}
		
		if ( toClose != null ){
			
			toClose.close( true );
		}
	}
	
	/**
	 * Set only by unload and read under the object's monitor; once true it stays true.
	 */
	private boolean	destroyed;
	
	private MdiEntryLoadedListener mdiEntryLoadedListener;
	
	private MdiEntryDropListener dropListener;
	
	private MdiEntryLoadedListener dropLoadedListener;
	

	public void unload() throws PluginException {
		synchronized( this ){
			
			// A second unload returns at once, so the teardown runs only once.
			if ( destroyed ){
				
				return;
			}
			
			destroyed = true;
		}
		
		BurnGlobals.destroy();
		
		
		MultipleDocumentInterfaceSWT mdi = UIFunctionsManagerSWT.getUIFunctionsSWT().getMDISWT();
		
		if (mdi != null) {
			MdiEntry mainMdiEntry = mdi.getEntry("header.dvd");
			if (mainMdiEntry != null) {
				// The close listener releases the semaphore. The wait lasts at most 3000 ms; if
				// the close arrives in time, one more second passes before teardown continues, and
				// on timeout teardown continues anyway.
				final AESemaphore	close_waiter = new AESemaphore( "BP:waiter" );
				mainMdiEntry.addListener(new MdiCloseListener() {
					public void mdiEntryClosed(MdiEntry entry, boolean userClosed) {
						close_waiter.release();
					}
				});
				mainMdiEntry.close(true);
				mainMdiEntry = null;
				
				if ( close_waiter.reserve( 3000 )){
											
					try{
						Thread.sleep( 1000 );
						
					}catch( Throwable e ){
					}
				}
			}
			// Removing both listeners stops later MDI loads from reaching this plugin's handlers.
			mdi.removeListener(mdiEntryLoadedListener);
			mdi.removeListener(dropLoadedListener);
		}
		
		for ( TableContextMenuItem menu: add_to_dvd_menus ){
			
			menu.remove();
		}
		
		BurnUIUtils.destroy();
		
        // Removes the quit check so that quitting after unload is never blocked by this plugin.
        if (close_listener != null) {
          UIExitUtilsSWT.removeListener(close_listener);
          close_listener = null;
		}
        
		// The globals are reset only after every UI piece has been removed.
		BurnGlobals.reset();
	}
}
