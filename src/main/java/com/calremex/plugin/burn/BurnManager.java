/*
 * Coordinates DVD burning for the plugin: it keeps the list of burn sets and a flat index of all
 * their items, persists the sets and the success and failure counters to a resilient config file,
 * and drives one burn at a time through transcoding, authoring, ISO creation and writing. The
 * constructor registers for core start. azureusCoreRunning then hooks core shutdown and vetoes
 * removal of downloads that feed a burn item. transcoderAvailable must run after that to attach to
 * the transcode queue and load saved sets, because save writes nothing until load has run. burn
 * does licence, space and disc checks on the caller's thread, then starts a background thread
 * created under mon_burnThread. That thread and cancelBurn both report through setBurnState,
 * setBurnProgress and triggerBurnFinished to every registered BurnManagerListener, while
 * isBurning, burnState, activeBurnSet and burnThread hold the shared state of the current burn.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.core.AzureusCore;
import com.aelitis.azureus.core.AzureusCoreComponent;
import com.aelitis.azureus.core.AzureusCoreException;
import com.aelitis.azureus.core.AzureusCoreFactory;
import com.aelitis.azureus.core.AzureusCoreLifecycleListener;
import com.aelitis.azureus.core.AzureusCoreRunningListener;
import com.aelitis.azureus.core.devices.TranscodeActionVetoException;
import com.aelitis.azureus.core.devices.TranscodeException;
import com.aelitis.azureus.core.devices.TranscodeFile;
import com.aelitis.azureus.core.devices.TranscodeJob;
import com.aelitis.azureus.core.devices.TranscodeQueue;
import com.aelitis.azureus.core.devices.TranscodeQueueActionListener;
import com.aelitis.azureus.core.devices.TranscodeQueueListener;
import com.aelitis.azureus.ui.swt.views.skin.VuzeMessageBox;
import com.aelitis.azureus.util.MapUtils;
import com.calremex.plugin.burn.binutils.BurnDriveInfo;
import com.calremex.plugin.burn.binutils.BurnUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.gudy.azureus2.core3.config.COConfigurationManager;
import org.gudy.azureus2.core3.download.DownloadManager;
import org.gudy.azureus2.core3.global.GlobalManager;
import org.gudy.azureus2.core3.global.GlobalManagerDownloadRemovalVetoException;
import org.gudy.azureus2.core3.global.GlobalManagerDownloadWillBeRemovedListener;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.core3.util.AEDiagnostics;
import org.gudy.azureus2.core3.util.AEDiagnosticsEvidenceGenerator;
import org.gudy.azureus2.core3.util.AEMonitor2;
import org.gudy.azureus2.core3.util.AEThread;
import org.gudy.azureus2.core3.util.Base32;
import org.gudy.azureus2.core3.util.Constants;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.DisplayFormatters;
import org.gudy.azureus2.core3.util.FileUtil;
import org.gudy.azureus2.core3.util.IndentWriter;
import org.gudy.azureus2.core3.util.SystemTime;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.utils.FeatureManager;

public class BurnManager implements BurnSetListener,
		AzureusCoreRunningListener, TranscodeQueueListener,
		TranscodeQueueActionListener, AEDiagnosticsEvidenceGenerator
{
	/**
	 * Burn state codes kept in burnState, passed to listeners and compared by value throughout;
	 * BURNSTATE_IDLE and BURNSTATE_BURNERROR also clear activeBurnSet in setBurnState.
	 */
	public static int BURNSTATE_IDLE = 0;

	public static int BURNSTATE_AUTHORING = 1;

	public static int BURNSTATE_MAKEISO = 2;

	public static int BURNSTATE_BURNING = 3;

	public static int BURNSTATE_BURNCOMPLETE = 4;

	public static int BURNSTATE_BURNERROR = 5;

	public static int BURNSTATE_WAITING = 6;

	public static int BURNSTATE_CONVERTING = 7;

	public static int BURNSTATE_SCANNING = 8;

	/**
	 * Fixed 10 MiB allowance added to a set's estimated size before burn triples it for the
	 * free-space check.
	 */
	private static final long AUTHOR_SPACE = 10 * 1024 * 1024;

	/**
	 * Every known burn set; also the lock object for save, load, addListener and the title
	 * lookups.
	 */
	private List<BurnSet> listBurnSets = new ArrayList<BurnSet>(1);

	/**
	 * Flat index of items across all sets, filled by burnItemAdded callbacks and used to match
	 * transcode jobs and downloads back to items; its own monitor guards most access.
	 */
	private List<BurnItem> listAllBurnItems = new ArrayList<BurnItem>(1);

	/**
	 * At most one burn thread at a time; it is read and written only inside mon_burnThread and is
	 * cleared by the thread itself on finish or by cancelBurn.
	 */
	private AEThread burnThread;

	private AEMonitor2 mon_burnThread = new AEMonitor2("burnThread");

	private List<BurnManagerListener> listListeners = new ArrayList<BurnManagerListener>(
			1);

	private int burnState = BURNSTATE_IDLE;

	/**
	 * Set by setBurnState for any state other than idle or error, and cleared by cancelBurn and
	 * the thread's normal finish.
	 */
	private BurnSet activeBurnSet;

	/**
	 * Free-form text that goes with burnState: a localised stage label, a media ID while waiting,
	 * or an error string.
	 */
	private String burnStateID;

	/**
	 * Last reported overall progress, from 0 to 1, or -1 when the burner reports an unknown
	 * percentage.
	 */
	private double burnProgress;

	/**
	 * External burner process reported through burnHeresYourProcess, kept so cancelBurn can
	 * destroy it.
	 */
	protected Process burnProcess;

	private AzureusCore core;

	private AzureusCoreLifecycleListener core_listener;

	private GlobalManagerDownloadWillBeRemovedListener dwbr_listener;

	/**
	 * Once true, core and transcode-queue hooks are no longer installed, and destroy does nothing
	 * on a second call.
	 */
	private boolean destroyed;

	/**
	 * True from the point burn commits to a burn until the thread's finally block or
	 * triggerBurnFinished; canBurn reports its negation.
	 */
	private volatile boolean isBurning = false;

	/**
	 * Counters persisted by save and restored by load; numFails counts errors flagged to increase
	 * the fail count, numOtherFails the rest.
	 */
	private long numBurns;

	private long numFails;
	
	private long numOtherFails;

	/**
	 * Set by load so that save never writes before the saved sets have been read back.
	 */
	private boolean config_loaded;

	private final File state_file;

	public BurnManager() {
		AzureusCoreFactory.addCoreRunningListener( this );
		
		state_file = BurnGlobals.pi.getPluginconfig().getPluginUserFile("burns.config");

		AEDiagnostics.addEvidenceGenerator( this );
	}
	
	// @see com.aelitis.azureus.core.AzureusCoreRunningListener#azureusCoreRunning(com.aelitis.azureus.core.AzureusCore)
	public void azureusCoreRunning(AzureusCore core) {
		// Shares the instance monitor with destroy, so hooks are never installed after destroy has
		// run.
		synchronized( this ){
			if ( destroyed ){
				return;
			}
			
			this.core = core;

			// Saves state when the core starts stopping and kills leftover burner processes once
			// it has stopped.
			core_listener = new AzureusCoreLifecycleListener() {

				public boolean syncInvokeRequired() {
					return false;
				}

				public void stopping(AzureusCore core) {
					save();
				}

				public void stopped(AzureusCore core) {
					BurnUtils.killAllProcesses();
				}
				
				public void started(AzureusCore core) {
				}

				public boolean stopRequested(AzureusCore core)
						throws AzureusCoreException {
					return false;
				}

				public boolean restartRequested(AzureusCore _core)
						throws AzureusCoreException {
					return false;
				}

				public void componentCreated(AzureusCore core,
						AzureusCoreComponent component) {
				}

				public boolean requiresPluginInitCompleteBeforeStartedEvent() {
					return( false );
				}
			};
		}
		// Registration happens outside the monitor; destroy removes both listeners again.
		core.addLifecycleListener(core_listener);
		final GlobalManager gm = core.getGlobalManager();
		dwbr_listener = new GlobalManagerDownloadWillBeRemovedListener() {

			public void downloadWillBeRemoved(DownloadManager manager,
					boolean remove_torrent, boolean remove_data)
					throws GlobalManagerDownloadRemovalVetoException {
				try {
					// The hash of the download being removed is compared with each burn item's
					// source download hash.
					byte[] hash = manager.getTorrent().getHash();

					// Items are copied to an array first so the list can change while the veto
					// check runs.
					BurnItem[] burnItems = listAllBurnItems.toArray(new BurnItem[0]);
					for (BurnItem burnItem : burnItems) {
						DiskManagerFileInfo sourceFileInfo = burnItem.getSourceFileInfo();
						// Note: Not sure what we do if it's null
						if (sourceFileInfo != null) {
							byte[] downloadHash = sourceFileInfo.getDownloadHash();
	
							if (Arrays.equals(hash, downloadHash)) {
								// Throwing the veto stops removal, and the message names both the
								// download and the burn item that needs it.
								throw new GlobalManagerDownloadRemovalVetoException(
										BurnGlobals.i18n.getLocalisedMessageText(
												"burn.error.veto.dl.removal", new String[] {
														manager.getDisplayName(),
														burnItem.getTitle()
													}));
							}
						}

					}

				} catch (GlobalManagerDownloadRemovalVetoException veto_ex) {
					// Only the veto escapes; any other failure is swallowed, so removal goes
					// ahead.
					throw veto_ex;
				} catch (Throwable e) {
				}
			}

		};
		gm.addDownloadWillBeRemovedListener(dwbr_listener);
	}

	private void save() {
		synchronized( listBurnSets ){

			// Without this guard, a save before load would overwrite the saved sets with an empty
			// list.
			if ( config_loaded ){
				Map<String, Object> mapSave = new HashMap<String, Object>();
				mapSave.put("burnsets", listBurnSets);
				mapSave.put("fails", numFails);
				mapSave.put("otherfails", numOtherFails);
				mapSave.put("burns", numBurns);
				mapSave.put("version", BurnGlobals.pi.getPluginVersion());
	
				FileUtil.writeResilientFile(state_file, mapSave);
			}else{
				Debug.out("attempt to save config without loading it first!" );
			}
		}
	}

	private void load() {
		synchronized( listBurnSets ){
	
			// Marked before reading, so later saves are allowed even when the file holds nothing
			// usable.
			config_loaded = true;
			Map map = FileUtil.readResilientFile(state_file);
			// Counters fall back to 0 when their keys are absent, as on a first run.
			numFails = MapUtils.getMapLong(map, "fails", 0);
			numOtherFails = MapUtils.getMapLong(map, "otherfails", 0);
			numBurns = MapUtils.getMapLong(map, "burns", 0);
	
			List listLoadedBurnSets = MapUtils.getMapList(map, "burnsets", null);
			if (listLoadedBurnSets != null) {
				BurnGlobals.log("Load " + listLoadedBurnSets.size() + " burnsets");
				// Entries that are not maps are skipped, and a set that fails to build is logged
				// and skipped so the remaining sets still load.
				for (Object o : listLoadedBurnSets) {
					if (o instanceof Map) {
						try {
							Map mapBurnSet = (Map) o;
							BurnSet newBurnSet = new BurnSet(mapBurnSet);
							addBurnSet(newBurnSet);
						} catch (Exception e) {
							Debug.out(e);
						}
					}
				}
			}
	
			// With no saved sets, leftover DVD working folders are cleared.
			if (listBurnSets.size() == 0) {
				cleanDVDDir();
			}
		}
	}

	/**
	 * Deletes entries under "Vuze DVDs" in the default save path whose names start with four
	 * digits and a hyphen; for example "1234-Title" matches and "Title" does not.
	 */
	private void cleanDVDDir() {
		String savePath = COConfigurationManager.getStringParameter("Default save path");
		// No configured save path means there is nothing to clean.
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		File dirDVDs = new File(savePath, "Vuze DVDs");
		if (!dirDVDs.canRead()) {
			return;
		}

		BurnGlobals.log("Cleaning path " + dirDVDs);
		File[] listFiles = dirDVDs.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.matches("^[0-9]{4}-.*");
			}
		});

		// listFiles gives null when the folder cannot be listed, which is skipped here.
		if (listFiles != null) {
			for (File file : listFiles) {
				BurnGlobals.log("-> Removing path " + file);
				// Passing false removes the matched entry itself as well as its contents.
				recursiveDeleteNoCheck(file, false);
			}
		}
	}

	/**
	 * Attaches to the transcode queue, creates jobs for items already indexed, then loads saved
	 * sets; the load must come last because save depends on it.
	 */
	public void transcoderAvailable() {
		synchronized( this ){
			if ( destroyed ){
				return;
			}
			BurnGlobals.transcodeQueue.addListener(this);
			BurnGlobals.transcodeQueue.addActionListener(this);
		}
		synchronized (listAllBurnItems) {
			for (BurnItem item : listAllBurnItems) {
				item.createJob();
			}
		}

		load();
	}

	// @see com.aelitis.azureus.core.devices.TranscodeQueueListener#jobRemoved(com.aelitis.azureus.core.devices.TranscodeJob)
	public void jobRemoved(TranscodeJob job) {
	}

	// @see com.aelitis.azureus.core.devices.TranscodeQueueListener#jobChanged(com.aelitis.azureus.core.devices.TranscodeJob)
	public void jobChanged(TranscodeJob job) {
		// Items are matched by source download hash, file index and profile name rather than by
		// job identity.
		TranscodeFile transcodeFile = job.getTranscodeFile();
		List<BurnItem> itemsWithJob = getBurnItems(transcodeFile);
		for (BurnItem burnItem : itemsWithJob) {
			int state = job.getState();
			burnItem.setState(state);

			try {
				// getFile(true) can throw; the error is logged and the state already set on the
				// item stays.
				File file = job.getTranscodeFile().getTargetFile().getFile(true);
				if (file != null) {
					burnItem.setTranscodedFile(file);
				}
			} catch (TranscodeException e) {
				Debug.out(e);
			}
			
			// job state 7: removed
			if ( state == 7 ){
				
				burnItemRemoved( burnItem );
			}
		}
	}

	// @see com.aelitis.azureus.core.devices.TranscodeQueueListener#jobAdded(com.aelitis.azureus.core.devices.TranscodeJob)
	public void jobAdded(TranscodeJob job) {
	}

	// @see com.aelitis.azureus.core.devices.TranscodeQueueActionListener#jobWillBeActioned(com.aelitis.azureus.core.devices.TranscodeJob, int)
	public void jobWillBeActioned(TranscodeJob job, int action)
			throws TranscodeActionVetoException {
		// action 1: remove
		if (action == 1) {
			// Removal is refused if any burn item holds this exact job object; the message joins
			// the owning set titles with ", ", as in "A, B".
			List<BurnItem> matches = new ArrayList<BurnItem>();
			synchronized (listAllBurnItems) {
				for (BurnItem item : listAllBurnItems) {
					if (item.getJob() == job) {
						matches.add(item);
					}
				}
			}
			if (matches.size() > 0) {
				String dvds = "";
				for (BurnItem item : matches) {
					dvds += (dvds.length() == 0 ? "" : ", ")
							+ item.getBurnSet().getTitle();
				}
				throw new TranscodeActionVetoException(
						MessageText.getString("burn.xcode.job.removal.denied",
								new String[] {
									job.getName(),
									dvds
								}));
			}
		}
	}

	/**
	 * Adding a set does not save; listeners are told outside the lock, and a failing listener is
	 * logged and skipped.
	 */
	public void addBurnSet(BurnSet burnset) {
		synchronized( listBurnSets ){
			listBurnSets.add(burnset);
		}
		burnset.addListener(this, true);

		BurnManagerListener[] listeners = getListeners();
		for (BurnManagerListener l : listeners) {
			try { l.burnSetAdded(burnset); } catch (Exception e) { Debug.out(e); }
		}

	}

	/**
	 * Saves right after removal while still holding the lock, so the stored list matches memory.
	 */
	public void removeBurnSet(BurnSet burnset) {
		synchronized( listBurnSets ){
			listBurnSets.remove(burnset);
			save();
		}
		burnset.removeListener(this);
		
		// Cancelling before delete stops a running burn of this set and unlocks it first.
		if (activeBurnSet == burnset) {
			cancelBurn("burnset removed");
		}

		burnset.delete();

		BurnManagerListener[] listeners = getListeners();
		for (BurnManagerListener l : listeners) {
			try { l.burnSetRemoved(burnset); } catch (Exception e) { Debug.out(e); }
		}
		
		// Once the last set is gone, leftover DVD working folders are cleaned.
		synchronized( listBurnSets ){
			if (listBurnSets.size() == 0) {
				cleanDVDDir();
			}
		}
	}

	public void burnItemAdded(BurnItem item) {
		synchronized (listAllBurnItems) {
			listAllBurnItems.add(item);
		}
	}

	/**
	 * Returns quietly when the item is not indexed, so duplicate removal notices do nothing.
	 */
	public void burnItemRemoved(BurnItem item) {

		synchronized (listAllBurnItems) {
			int i = listAllBurnItems.indexOf(item);
			if (i < 0) {
				return;
			}
			listAllBurnItems.remove(item);
		}
	}

	/**
	 * Empty callbacks required by BurnSetListener; the manager does not react to these set
	 * changes.
	 */
	public void readyToBurnChanged(BurnSet burnset, boolean readyToBurn) {
	}

	public void burnSetLockChanged(BurnSet burnset, boolean locked) {
	}

	public void burnSizeChanged(BurnSet burnset) {
	}

	public void burnSetTitleChange(String newTitle) {
	}

	public void burnItemsReordered(BurnSet burnset) {
	}

	public boolean canBurn() {
		return !isBurning;
	}

	/**
	 * The whole setup runs under the instance monitor, including the modal no-disc prompt, so a
	 * second burn call waits here. Every return after the set is locked unlocks it, either
	 * directly or through cancelBurn, since activeBurnSet is set from the first setBurnState
	 * onward.
	 */
	public void burn(final BurnSet burnset, boolean ask) {
		synchronized (this) {
			if (isBurning) {
				BurnUIUtils.openBurnErrorWindow(
						burnset, BurnGlobals.i18n.getLocalisedMessageText( "burn.error.alreadyburning" ),
						false );
				return;
			}
			if (BurnGlobals.transcodeQueue == null) {
				BurnGlobals.log("No Transcode Queue on burn");
				return;
			}
			burnset.lock(true);

			// Without a valid licence the set is unlocked, and the licence window appears only
			// when ask is true.
			FeatureManager.FeatureDetails validFD = BurnFeatureManagerUtils.getValidLicense();
			if (validFD == null) {
				if (ask) {
					BurnUIUtils.openNoLicenceWindow(burnset);
				}
				burnset.lock(false);
				return;
			}

			// With a trial licence and no uses left the burn stops. With uses left and ask true,
			// the trial window is shown and this call returns; only a call with ask false
			// continues past a trial licence.
			if (BurnFeatureManagerUtils.isTrial(validFD)) {
				long remainingUses = BurnFeatureManagerUtils.getRemainingUses(validFD);
				long originalUseCount = BurnFeatureManagerUtils.getOriginalUseCount(validFD);
				if (remainingUses == 0) {
					if (ask) {
						BurnUIUtils.openExpiredTrialWindow(burnset, remainingUses,
								originalUseCount);
					}
					burnset.lock(false);
					return;
				}
				if (ask) {
					BurnUIUtils.openTrialWindow(burnset, remainingUses, originalUseCount);
					burnset.lock(false);
					return;
				}
			}

			// From here isBurning stays true until the thread's finally block or cancelBurn clears
			// it.
			isBurning = true;

			setBurnProgress(burnset, 0, 0, 0);
			setBurnState(burnset, BURNSTATE_CONVERTING, null);

			long actualSize = burnset.getActualSize();
			long size = actualSize + burnset.getNonActualSize();
			// Example: a size of 1000 MiB gives (1000 + 10) × 3 = 3030 MiB required; with 2000 MiB
			// usable, 1030 MiB is reported as missing.
			long spaceRequired = (size + AUTHOR_SPACE) * 3;

			long usableSpace = FileUtil.getUsableSpace(burnset.getDestinationFolder());
			long spaceNeeded = spaceRequired - usableSpace;
			BurnGlobals.log("Est Size=" + size + "; Space Required=" + spaceRequired
					+ "; Usable Space=" + usableSpace + "; Need More=" + spaceNeeded);

			// A usable-space value of 0 or less skips the check, so the burn continues when free
			// space cannot be measured.
			if (usableSpace > 0 && spaceNeeded > 0) {
				BurnUIUtils.openBurnErrorWindow(burnset, BurnGlobals.i18n.getLocalisedMessageText( "burn.error.notenoughspace",
						new String[] {
							DisplayFormatters.formatByteCountToKiBEtc(spaceNeeded)
						}), false);
				cancelBurn("Not Enough Space");

				return;
			}

			setBurnState(burnset, BURNSTATE_SCANNING, null);

			// Prompt user to insert blank disk/prompt
			VuzeMessageBox mbNoDisk = BurnUIUtils.createNoDiscWindow(false,
					burnset, null);
			// No prompt box means the burn cannot ask for a disc, so it is cancelled.
			if (mbNoDisk == null) {
				cancelBurn("mbNoDisk failed");
				return;
			}
			mbNoDisk.open(null);
			// Blocks until the prompt closes; -1 is treated the same as Cancel.
			int i = mbNoDisk.waitUntilClosed();
			if (i == SWT.CANCEL || i == -1) {
				cancelBurn("1st mbNoDisk cancel");
				return;
			}
			// If a thread already exists, this call unlocks the set, clears isBurning and leaves
			// the existing thread running.
			mon_burnThread.enter();
			try {
				if (burnThread != null) {
					burnset.lock(false);
					this.isBurning = false;
					return;
				}
				this.burnThread = createBurnThread( burnset );

			} finally {
				mon_burnThread.exit();
			}

			// Started outside mon_burnThread but still under the instance monitor, so burn returns
			// only after the thread is running.
			burnThread.start();
		}
	}

	private AEThread createBurnThread(final BurnSet burnset) {

		return (new AEThread("burn", true) {

			// Text taken from burner "ErrDesc: " status lines; it is put in front of the error
			// message shown when the burn fails.
			private String lastError = "";

			// Zero until the first progress update, which records the start time used for the ETA.
			private long burnStartedOn = 0;

			public void runSupport() {
				File workingDir = burnset.getDestinationFolder();
				BurnVariables burnVariables = new BurnVariables();

				try {

					// ensure we can find destination drive
					BurnDriveInfo driveInfo = BurnGlobals.getForcedDrive();
					// A forced drive takes precedence; the configured drive is used only when none
					// is forced.
					if ( driveInfo == null ){

						driveInfo = BurnGlobals.getDriveInfoFromConfig();
						if ( driveInfo == null ) {
							throw new BurnUtilsException(
									BurnGlobals.i18n.getLocalisedMessageText( "burn.dlg.nodrive.text" ), true, false);
						}
					}

					// On Windows the ID must be three comma-separated numbers such as "1,0,0", and
					// on OS X it must start with "ioservice" in any case; otherwise the burn fails
					// with both exception flags false.
					if ((Constants.isWindows && !driveInfo.id.matches("[0-9]+,[0-9]+,[0-9]+"))
							|| (Constants.isOSX && !driveInfo.id.toLowerCase().startsWith("ioservice"))) {
						throw new BurnUtilsException( BurnGlobals.i18n.getLocalisedMessageText( "burn.error.baddriveid" ), false, false);
					}

					List<BurnDriveInfo> dvdDrives = BurnUtils.getDVDDrives(burnset.getDestinationFolder());
					// Matches the chosen drive against the drives detected now, so a stale
					// configured entry is updated.
					driveInfo = BurnGlobals.fixupDriveInfo(dvdDrives, driveInfo, true);

					// Repeats the media check while handleBurnMediaStateChange asks for a retry
					// (after agreeing to blank) or the no-disc prompt closes with a button other
					// than Cancel.
					do {
						burnVariables.retry = false;
						burnVariables.nonUserClosed = false;
						BurnUtils.checkMedia(driveInfo, burnVariables.shouldBlankDisc,
								new BurnListener() {
									public void burnStatusChange(String newStatusID) {
									}

									public void burnProgressUpdate(double percent) {
									}

									public void burnMediaStateChange(String mediaID) {
										handleBurnMediaStateChange(mediaID, burnset,
												burnVariables);
									}

									public void burnHeresYourProcess(
											Process process) {
									}

									public void burnGotBurnMediaProfile(String profileClass) {
									}
								});
						// The handler only opens the prompt; the wait happens here, and Cancel
						// ends the run as an idle cancel.
						if (burnVariables.mbNoDisk != null) {
							int i = burnVariables.mbNoDisk.waitUntilClosed();
							burnVariables.mbNoDisk = null;
							if ( i == SWT.CANCEL || i == -1) {
								cancelBurn(BurnManager.BURNSTATE_IDLE, "Cancel Pressed on Disk Prompt " + i, false, false);
								return;
							}
							burnVariables.retry = true;
						}
					} while (burnVariables.retry);

					// createWorkingDir either creates the folder or empties an existing one.
					createWorkingDir(workingDir);

					// Transcoding
					setBurnState(burnset, BURNSTATE_CONVERTING, null);
					triggerBurnStart(burnset);

					// Progress bands are 0 to 0.2 for transcoding, 0.2 to 0.4 for authoring, 0.4
					// to 0.5 for the ISO and 0.5 to 1 for writing.
					setBurnProgress(burnset, 0, .2, 0);
					// Blocks until every item in the set has been transcoded.
					burnset.encodeAllAndWait();

					// cancelBurn interrupts this thread; returning here skips the later stages,
					// while the finally block still unlocks the set and clears isBurning.
					if (isInterrupted()) {
						return;
					}

					// Emptied again after transcoding so authoring starts with an empty working
					// folder.
					createWorkingDir(workingDir);
					BurnGlobals.log(workingDir.toString() + " exists? "
							+ workingDir.exists());

					setBurnState(burnset, BURNSTATE_AUTHORING, null);
					setBurnProgress(burnset, .2, .4, 0);
					String isoDir = BurnUtils.authorDVD(burnset, workingDir);

					if (isInterrupted()) {
						return;
					}

					setBurnState(burnset, BURNSTATE_MAKEISO, null);
					setBurnProgress(burnset, .4, .5, 0);
					File iso = BurnUtils.makeISO(workingDir, isoDir, burnset.getTitle(),
							burnset.getDestinationFolder());

					if (isInterrupted()) {
						return;
					}

					// ret value
					int buErrCode = -2;

					// Labels are fetched once because the progress listener compares burnStateID
					// against them with equals.
					String stateString_Starting = BurnGlobals.i18n.getLocalisedMessageText( "burnstate.starting" );
					String stateString_Writing = BurnGlobals.i18n.getLocalisedMessageText( "burnstate.writing" );
					String stateString_Closing = BurnGlobals.i18n.getLocalisedMessageText( "burnstate.closing" );

					do {
						burnVariables.retry = false;
						burnVariables.nonUserClosed = false;

						setBurnState(burnset, BURNSTATE_BURNING, stateString_Starting);

						// re-fix... just in-case
						List<BurnDriveInfo> dvdDrivesRetry = BurnUtils.getDVDDrives(burnset.getDestinationFolder());
						driveInfo = BurnGlobals.fixupDriveInfo(dvdDrivesRetry, driveInfo,
								true);
						// Checks the disc again with the current blank flag; a disc that needs
						// blanking can prompt again here.
						boolean okToBurn = BurnUtils.checkMedia(driveInfo,
								burnVariables.shouldBlankDisc, new BurnListener() {

							public void burnGotBurnMediaProfile(String profileClass) {

							}

							public void burnHeresYourProcess(Process process) {
							}

							public void burnStatusChange(String newStatusID) {
							}

							public void burnMediaStateChange(String mediaID) {
								handleBurnMediaStateChange(mediaID, burnset,
										burnVariables);
							}

							public void burnProgressUpdate(double percent) {
							}
						});

						if (okToBurn) {
							buErrCode = BurnUtils.burnISO(iso, workingDir, driveInfo,
									burnVariables.shouldBlankDisc, new BurnListener() {
										private boolean terminated = false;
		
										private String lastState = stateString_Starting;
		
										public void burnHeresYourProcess(Process process) {
											// Stored so cancelBurn can destroy the burner process.
											burnProcess = process;
										}
		
										public void burnGotBurnMediaProfile(String profileClass) {
											// A CD or DVD-ROM profile cannot take the disc; the
											// burn is cancelled and terminated makes the listener
											// ignore all later events.
											if (profileClass.startsWith("CD-")) {
												terminated = true;
												BurnUIUtils.openBurnErrorWindow(
														burnset, BurnGlobals.i18n.getLocalisedMessageText(  "burn.error.cd" ), false );
												cancelBurn("CD Drive/CD Disc");
											}else if ( profileClass.startsWith("DVD-ROM")){
												terminated = true;
												BurnUIUtils.openBurnErrorWindow(
														burnset, BurnGlobals.i18n.getLocalisedMessageText(  "burn.error.dvdrom" ), false );
												cancelBurn("DVD-ROM drive");

											}
										}
		
										public void burnStatusChange(String newStatusID) {
											if (terminated) {
												return;
											}
		
											// ex: DRStatusStateFinishing
		
											BurnGlobals.log("BurnState now " + newStatusID);
			
											// Off Windows, a status event means writing has begun,
											// so an open no-disc prompt is closed from code and
											// nonUserClosed tells the waiting code to return
											// quietly.
											if (burnVariables.mbNoDisk != null) {
												if (!Constants.isWindows) {
													burnVariables.nonUserClosed = true;
													burnVariables.mbNoDisk.closeWithButtonVal(
															SWT.CANCEL);
													burnVariables.mbNoDisk = null;
												}
											}
			
											// "ErrDesc: " is nine characters long; for example
											// "ErrDesc: Media not writable" stores "Media not
											// writable" and leaves the displayed state unchanged.
											if (newStatusID.startsWith("ErrDesc: ")) {
												lastError = newStatusID.substring(9);
											} else {
			
												// Status IDs are grouped into the three stage
												// labels; an unmatched ID keeps the previous label
												// but is still published.
												if (newStatusID.equals("DRStatusStatePreparing")
														|| newStatusID.equals(
																"DRStatusStateSessionOpen")
														|| newStatusID.equals(
																"DRStatusStateTrackOpen")) {
													lastState = stateString_Starting;
													
												} else if (newStatusID.equals(
														"DRStatusStateTrackWrite")) {
													lastState = stateString_Writing;
													
												} else if (newStatusID.equals(
														"DRStatusStateTrackClose")
														|| newStatusID.equals(
																"DRStatusStateSessionClose")
														|| newStatusID.equals(
																"DRStatusStateFinishing")) {
													lastState = stateString_Closing;
												}
												
												setBurnState(burnset, BURNSTATE_BURNING, lastState);
											}
										}
		
										public void burnProgressUpdate(double percent) {
											if (terminated) {
												return;
											}
		
											// Puts the state back to burning with the current
											// label if something else changed it while writing
											// continues.
											if (burnState != BURNSTATE_BURNING) {
												setBurnState(
														burnset, BURNSTATE_BURNING, burnStateID);
											}
		
											// On the first progress update, a "starting" label
											// switches to "writing" and the start time is
											// recorded.
											if (burnStartedOn == 0) {
												if (stateString_Starting.equals(burnStateID)) {
													setBurnState(
														burnset, BURNSTATE_BURNING, stateString_Writing);

												}
												burnStartedOn = SystemTime.getCurrentTime();
											}
											long burnedFor = SystemTime.getCurrentTime() - burnStartedOn;
											long eta;
											// ETA is -1 for an unknown percentage, and 0 when it
											// is below 2%, at 100% or more, or when the estimate
											// is negative or above an hour.
											if (percent < 0) {
												eta = -1;
											} else {
												if (percent >= 1 || percent < .02) {
													eta = 0;
												} else {
													// Example: 60,000 ms elapsed at 25% gives 60,000 × 4
													// − 60,000 = 180,000 ms, which is 180 seconds.
													eta = (long) ((burnedFor * (1 / percent))
															- burnedFor) / 1000;
													if (eta < 0 || eta > 3600) {
														eta = 0;
													}
												}
											}
											// Writing fills the top half of the bar; 50% written
											// gives 0.5 + 0.25 = 0.75.
											double calcProgress = percent < 0 ? -1
													: .5 + percent / 2;
											setBurnProgress(
												burnset, calcProgress, calcProgress, eta);
										}
		
										public void burnMediaStateChange(String mediaID) {
											if (terminated) {
												return;
											}
		
											// When the handler ends the burn, later callbacks from
											// this burner are ignored.
											terminated = handleBurnMediaStateChange(mediaID,
													burnset, burnVariables);
										}
									});
						}
						// A prompt opened during the burn is waited on here. A prompt closed from
						// code returns with no further change. Cancel ends as an idle cancel.
						// BUTTON_FAKE_BURN counts a use and ends as complete. Any other button on
						// Windows retries the burn.
						if (burnVariables.mbNoDisk != null) {
							int i = burnVariables.mbNoDisk.waitUntilClosed();
							burnVariables.mbNoDisk = null;
							if (burnVariables.nonUserClosed) {
								buErrCode = 0;
								return;

							} else if (i == SWT.CANCEL || i == -1) {
								buErrCode = 0;
								burnVariables.retry = false;
								cancelBurn(BurnManager.BURNSTATE_IDLE, "Cancel Pressed on Disk Prompt " + i, false, false);
							} else if ( i == BurnUIUtils.BUTTON_FAKE_BURN ){
								BurnFeatureManagerUtils.reduceBurnUse();
								cancelBurn(BurnManager.BURNSTATE_BURNCOMPLETE, null, false, false);
								
							} else if (Constants.isWindows) {
								burnVariables.retry = true;
							}
						}
					} while (burnVariables.retry);

					if (isInterrupted()) {
						return;
					}

					BurnGlobals.log("Burn final Exit Code " + buErrCode);
					// A non-zero code becomes an error unless a final state (error, complete or
					// idle) was already set; zero marks the burn complete and uses up one licence
					// use.
					if (buErrCode != 0) {
						int state = getBurnState();
						if (state != BURNSTATE_BURNERROR
								&& state != BURNSTATE_BURNCOMPLETE
								&& state != BURNSTATE_IDLE) {
							setBurnState(
									burnset, BURNSTATE_BURNERROR, "Error #" + buErrCode);
						}
					} else {
						setBurnState(burnset, BURNSTATE_BURNCOMPLETE, null);
						BurnFeatureManagerUtils.reduceBurnUse();
					}
					// Off Windows, an open prompt is closed from code and the normal finish below
					// is skipped.
					if (burnVariables.mbNoDisk != null && !Constants.isWindows) {
						burnVariables.nonUserClosed = true;
						burnVariables.mbNoDisk.close(SWT.CANCEL);
					} else {
						activeBurnSet = null;
						if (getBurnState() == BURNSTATE_BURNERROR) {
							// Sends the error to the catch block below, which reports it together
							// with lastError.
							throw new BurnUtilsException( lastError, true, true );
						}
						
						mon_burnThread.enter();
						try {
							burnThread = null;
						} finally {
							mon_burnThread.exit();
						}

						triggerBurnFinished(burnset, null, false, false );
						// Working files are kept when isCVSVersion returns true.
						if (!BurnGlobals.pi.getUtilities().isCVSVersion()) {
							burnset.cleanup();
						}
					}

				} catch (Exception e) {
					mon_burnThread.enter();
					try {
						// The catch acts only if this thread is still the registered one; after
						// cancelBurn has cleared burnThread, the exception is just logged.
						if ( burnThread == this ){
							burnThread = null;
	
							// A set with no videos ends as an idle cancel with its own message
							// window instead of a counted failure.
							if (e instanceof BurnUtilsExceptionNoVideos) {
								cancelBurn( "BurnUtilsExceptionNoVideos" );

								BurnUIUtils.openBurnErrorWindow(
									burnset, Debug.getNestedExceptionMessage(e), false );

							
							}else{
								boolean	showReportErrorButton	= true;
								boolean increaseFailCount	= true;
								
								if (e instanceof BurnUtilsException) {
									BurnUtilsException bue = (BurnUtilsException)e;
									showReportErrorButton = bue.showReportErrorButton();
									increaseFailCount = bue.increaseFailCount();
								}	
								
								// When both flags are off, the forced-drive check is skipped.
								if ( !showReportErrorButton && !increaseFailCount ){
									// no point checking forced drive in below case
									
								}else{
									// With a forced drive, the failure is not counted or offered
									// for reporting, and the message starts with a forced-drive
									// notice.
									BurnDriveInfo driveInfo = BurnGlobals.getForcedDrive();
									
									if ( driveInfo != null ){
										
										// we don't want to lumber the user with the faulty forced drive
										
										showReportErrorButton = false;
										
										increaseFailCount = false;
										
										lastError = 
											BurnGlobals.i18n.getLocalisedMessageText(
													"burn.error.forcedrive", 
													new String[]{ driveInfo.id }) + "\n";
									}
								}
								
								// The message is lastError, a blank line, then the nested
								// exception text, or just the exception text when lastError is
								// empty.
								cancelBurn(
										BurnManager.BURNSTATE_BURNERROR,
										(lastError.length() > 0 ? (lastError + "\n") : "") + Debug.getNestedExceptionMessage(e),
										showReportErrorButton, increaseFailCount );
							}
						}
					} finally {
						mon_burnThread.exit();
					}

					// BurnUtilsException gets a one-line log entry; any other exception is logged
					// with its stack trace.
					if ( e instanceof BurnUtilsException ){
						BurnGlobals.log(	"Burn Exception: " + e.toString());

					}else{
						BurnGlobals.log(	"Burn Exception: " + Debug.getStackTrace(e));
					}
				} finally {
					// Runs on every exit path, including early returns after an interrupt.
					burnset.lock(false);
					setBurnProgress(burnset, 1, 1, 0);
					isBurning = false;
				}
			}
		});
	}

	/**
	 * Returns true when the caller's burn listener should ignore all later events. Because &&
	 * binds tighter than ||, the first branch runs for any media ID outside the five waiting IDs,
	 * and also for any ID while a no-disc prompt is already open.
	 */
	private boolean handleBurnMediaStateChange(String mediaID, BurnSet burnset,
			BurnVariables burnVariables) {
		boolean terminated = false;
		if (!mediaID.equals("DRDeviceMediaStateNone")
				&& !mediaID.equals("DRDeviceMediaStateUnknown")
				&& !mediaID.equals("DRDeviceMediaStateDualLayer")
				&& !mediaID.startsWith("DRDeviceMediaStateNotDVDR:")
				&& !mediaID.equals("DRDeviceMediaStateDVDROMDISC")
				|| burnVariables.mbNoDisk != null) {

			if (mediaID.equals("DRDeviceMediaStateCD")) {
				terminated = true;
				BurnUIUtils.openBurnErrorWindow(
						burnset, BurnGlobals.i18n.getLocalisedMessageText( "burn.error.cd" ), 
						false );
				cancelBurn("CD Drive/CD Disc");

			} else if (mediaID.equals("DRDeviceMediaStateNotEmpty")) {
				terminated = true;
				BurnUIUtils.openBurnErrorWindow(
						burnset, BurnGlobals.i18n.getLocalisedMessageText( "burn.error.notempty" ), false );
				cancelBurn("DVD Disc Not Empty");

			} else if (mediaID.equals("DRDeviceMediaStateNoDriver")) {
				terminated = true;
				BurnUIUtils.openBurnErrorWindow(
						burnset, BurnGlobals.i18n.getLocalisedMessageText( "burn.error.nodriver" ), false );
				cancelBurn("No Driver");

			} else if (mediaID.equals("DRDeviceMediaStateNeedsBlanking")) {
				// Asks about blanking only until the user agrees. OK ("blank and burn") sets
				// shouldBlankDisc so the next check and the burn blank the disc.
				if (!burnVariables.shouldBlankDisc) {
					// The prompt blocks this callback until the user answers.
					VuzeMessageBox mb = BurnUIUtils.createAskBlankWindow(burnset);
					mb.open(null);
					int result = mb.waitUntilClosed();
					if (result == SWT.OK) {
						burnVariables.retry = true;
						burnVariables.shouldBlankDisc = true;
					} else {
						cancelBurn("Canceled 'needs blanking' dialog");
					}
				}
			}

		} else {
			// While waiting, the media ID itself becomes the state text.
			setBurnState(burnset, BurnManager.BURNSTATE_WAITING, mediaID);

			String extra = null;
			if (mediaID.equals("DRDeviceMediaStateUnknown")) {
				extra = BurnGlobals.i18n.getLocalisedMessageText( "burn.error.unknownmedia" );
			} else if (mediaID.equals("DRDeviceMediaStateDualLayer")) {
				extra = BurnGlobals.i18n.getLocalisedMessageText( "burn.error.duallayer" );
			} else if (mediaID.startsWith("DRDeviceMediaStateNotDVDR:")) {
				// Example: "DRDeviceMediaStateNotDVDR:CD-RW" reports "CD-RW" as the detected
				// media.
				String detectedAs = mediaID.substring(
						"DRDeviceMediaStateNotDVDR:".length());
				extra = BurnGlobals.i18n.getLocalisedMessageText( "burn.error.notdvdr", new String[] {
					detectedAs
				});
			} else if ( mediaID.equals("DRDeviceMediaStateDVDROMDISC")){
				extra = BurnGlobals.i18n.getLocalisedMessageText( "burn.error.dvdrom.disc" );
			}

			if (extra != null) {
				BurnGlobals.log( extra );
			}

			// The prompt is opened without waiting; the burn loops wait for it and decide whether
			// to retry.
			burnVariables.mbNoDisk = BurnUIUtils.createNoDiscWindow(true, burnset,
					extra);
			if (burnVariables.mbNoDisk == null) {
				burnVariables.retry = false;
				// On Windows the burn listener is marked terminated once the prompt is needed, and
				// the retry comes from the loop after the prompt closes.
				if (Constants.isWindows) {
					terminated = true;
				}
				cancelBurn("mbNoDisk #2 failed: " + extra);
				return terminated;
			}
			burnVariables.mbNoDisk.open(null);
			if (Constants.isWindows) {
				terminated = true;
			}
		}

		return terminated;
	}

	protected void createWorkingDir(File workingDir)
			throws BurnUtilsException {
		// A folder that cannot be created fails the burn with both exception flags false; an
		// existing folder is kept but emptied.
		if (!workingDir.isDirectory()) {
			if (!workingDir.mkdirs()) {
				throw new BurnUtilsException(
						BurnGlobals.i18n.getLocalisedMessageText( "burn.error.workingdir.create.fail",
								new String[] {
									workingDir.toString()
								}), false, false );
			}
		} else {
			BurnGlobals.log("Clear existing working dir");
			recursiveDeleteNoCheck(workingDir, true);
		}
	}

	/**
	 * Deletes depth-first and stops at the first file that will not delete, returning false. With
	 * justChildren set, only the contents of a folder are removed, and a plain file is left alone.
	 * An exception ends the walk and reports true.
	 */
	protected boolean recursiveDeleteNoCheck(File f, boolean justChildren) {

		try{
		  if (f.isDirectory()) {
		    File[] files = f.listFiles();
		    for (int i = 0; i < files.length; i++) {
		      if (!recursiveDeleteNoCheck(files[i], false)) {
		      	return false;
		      }
		    }
			if (!justChildren) {
				if (f.exists()) {
					if (!f.delete()) {
						return false;
					}
				}
			}
		  } else {
			if (justChildren) {
				return true;
			}
		  	if (f.exists()) {
		  		if (!f.delete()) {
		  			return false;
		  		}
		  	}
		  }
		} catch ( Exception e ){
		}
		return true;
	}

	/**
	 * Listeners are copied under the lock so callbacks run without it, and a listener may add or
	 * remove listeners during a callback.
	 */
	private BurnManagerListener[] getListeners() {
		BurnManagerListener[] listeners;
		synchronized (listListeners) {
			listeners = listListeners.toArray(new BurnManagerListener[0]);
		}
		return listeners;
	}

	/**
	 * Transcodes are stopped only on the transition into the error state, not on repeated error
	 * updates. Listeners hear about the change only when a set is given.
	 */
	public void setBurnState(BurnSet burnset, int newState, String newStateID) {
		boolean sameState = this.burnState == newState;
		this.burnState = newState;
		activeBurnSet = (newState == BURNSTATE_IDLE || newState == BURNSTATE_BURNERROR)
				? null : burnset;
		this.burnStateID = newStateID;

		if (!sameState && newState == BURNSTATE_BURNERROR && burnset != null) {
			// stop any running transcodes
			burnset.stopAllTranscodes();
		}

		if (burnset != null) {
			BurnManagerListener[] listeners = getListeners();
			for (BurnManagerListener l : listeners) {
				try { l.burnStateChanged(burnset, newState, newStateID); } catch (Exception e) { Debug.out(e); }
			}
		}
	}

	/**
	 * Takes listBurnSets before listListeners, then replays every set and the current state to the
	 * new listener outside both locks.
	 */
	public void addListener(BurnManagerListener l) {
		BurnSet[] burnsets;
		synchronized (listBurnSets) {
			synchronized (listListeners) {
				listListeners.add(l);
			}
			burnsets = listBurnSets.toArray(new BurnSet[0]);
		}
		for (BurnSet burnSet : burnsets) {
			try { l.burnSetAdded(burnSet); } catch (Exception e) { Debug.out(e); }
		}
		try { l.burnStateChanged(activeBurnSet, burnState, burnStateID); } catch (Exception e) { Debug.out(e); }
	}

	public void removeListener(BurnManagerListener l) {
		synchronized (listListeners) {
			listListeners.remove(l);
		}
	}

	public List<BurnItem> getBurnItems(TranscodeFile tFile) {
		List<BurnItem> burnItems = new ArrayList<BurnItem>(1);
		if (tFile == null) {
			return burnItems;
		}
		String sourceHash;
		try {
			DiskManagerFileInfo sourceFileInfo = tFile.getSourceFile();
			byte[] downloadHash = sourceFileInfo.getDownloadHash();
			int fileIndex = sourceFileInfo.getIndex();
			sourceHash = Base32.encode(downloadHash) + ":" + fileIndex;
		} catch (Exception e1) {
			return burnItems;
		}
		String profileName = tFile.getProfileName();
		synchronized (listAllBurnItems) {
			for (BurnItem item : listAllBurnItems) {
				TranscodeFile tFile2 = item.getTranscodeFile();
				if (tFile2 == null) {
					continue;
				}
				String profileName2 = item.getProfileName();
				if (profileName2 != null && profileName2.equals(profileName)) {
					try {
						String sourceHash2 = item.getSourceHash();
						if (sourceHash2 == null || !sourceHash2.equals(sourceHash)) {
							continue;
						}
						burnItems.add(item);
					} catch (Exception e) {
						// Ignore
					}
				}
			}
			return burnItems;
		}
	}

	public List<BurnSet> getBurnSets() {
		synchronized (listBurnSets) {
			return new ArrayList<BurnSet>(listBurnSets);
		}
	}

	/**
	 * Titles must match exactly, including case.
	 */
	public List<BurnSet> getBurnSetsByTitle(String title) {
		List<BurnSet> burnSets = new ArrayList<BurnSet>(1);
		synchronized (listBurnSets) {
			for (BurnSet set : listBurnSets) {
				if (set.getTitle().equals(title)) {
					burnSets.add(set);
				}
			}
			return burnSets;
		}
	}

	public int getBurnState() {
		return burnState;
	}

	public BurnSet getActiveBurnSet() {
		return activeBurnSet;
	}

	public String getBurnStateID() {
		return burnStateID;
	}

	public double getBurnProgress() {
		return burnProgress;
	}

	/**
	 * maxProgress is the end of the current stage's band; progress is the value stored for
	 * getBurnProgress.
	 */
	private void setBurnProgress(BurnSet burnset, double progress, double maxProgress,
			long eta_secs) {
		this.burnProgress = progress;
		BurnManagerListener[] listeners = getListeners();

		for (BurnManagerListener l : listeners) {
			try { l.burnProgress(burnset, progress, maxProgress, eta_secs); } catch (Exception e) { Debug.out(e); }
		}
	}

	private void triggerBurnStart(BurnSet burnset) {
		BurnManagerListener[] listeners = getListeners();

		for (BurnManagerListener l : listeners) {
			try { l.burnStarted(burnset); } catch (Exception e) { Debug.out(e); }
		}
	}


	/**
	 * Counts the outcome from the current burnState and writes a one-line summary to the plugin
	 * parameter "plugin.info" in the form "SF:<state> burns;fails;otherfails; Last:<version>:
	 * <last error>". The state is shown as 9 when an error ended without an error button.
	 */
	private void triggerBurnFinished(BurnSet burnset, String err, boolean increaseFailCount, boolean wasErrButtonShown ) {

		isBurning = false;
		
		try{
			boolean	log = false;
			
			if (burnState == BURNSTATE_BURNCOMPLETE) {
				numBurns++;
				log = true;
			}else if ( burnState == BURNSTATE_BURNERROR ){
				if ( increaseFailCount ){
					numFails++;
					BurnFeatureManagerUtils.increaseBurnFailCount( burnStateID);

				}else{
					numOtherFails++;
				}
				
				log = true;
			}
			
			if ( log ){
					// persist stats to plugin config
		
				StringBuffer sb = new StringBuffer();
		
				sb.append( "SF:" + ((burnState==BURNSTATE_BURNERROR&&!wasErrButtonShown)?9:burnState) + " ");
				// burns;fails;otherfails
				sb.append(BurnGlobals.burnManager.getNumBurns());
				sb.append(';');
				sb.append(BurnGlobals.burnManager.getNumFails());
				sb.append(';');
				sb.append(BurnGlobals.burnManager.getNumOtherFails());
				sb.append(';');
				sb.append(" Last:" + BurnGlobals.pi.getPluginVersion() + ": ");
		
				if ( err != null && err.length() > 0 ){
					// The stored error uses burnStateID cut to 200 characters, so a 250-character
					// message keeps only its first 200.
					String error = BurnGlobals.pi.getPluginVersion() + ":"
							+ (burnStateID.length() > 200 ? burnStateID.substring( 0, 200 ) : burnStateID);
					
					sb.append(error);
					
					BurnGlobals.pi.getPluginconfig().setPluginParameter(
							"last.err", error );
				}else{
					// With no new error, the previously stored last.err is repeated in the
					// summary.
					sb.append( BurnGlobals.pi.getPluginconfig().getPluginStringParameter(
							"last.err", "" ));
				}

				
				BurnGlobals.pi.getPluginconfig().setPluginParameter( "plugin.info", sb.toString() );
			}
		}catch( Exception e ){
			Debug.out(e);
		}

		BurnManagerListener[] listeners = getListeners();
		for (BurnManagerListener l : listeners) {
			try { l.burnFinished(burnset, burnState, err); } catch (Exception e) { Debug.out(e); }
		}
	}

	/**
	 * Plain cancel: idle state, no report button and no fail count.
	 */
	public void cancelBurn(String errString) {
		cancelBurn(BURNSTATE_IDLE, errString, false, false );
	}

	/**
	 * Error cancels are ignored while the application is closing. Otherwise the order is: destroy
	 * the process, interrupt the thread, reset progress and state, stop transcodes, unlock the
	 * set, kill external processes, then announce the finish.
	 */
	public void cancelBurn(int error_type, String errString, boolean errButtonShown, boolean increaseFailCount) {
		if (error_type == BURNSTATE_BURNERROR && BurnGlobals.willBeClosing) {
			return;
		}
		int oldState = getBurnState();
		BurnGlobals.log("Burn cancel due to " + errString);
		
		if (burnProcess != null) {
			burnProcess.destroy();
		}

		mon_burnThread.enter();
		try {
			if (burnThread != null) {
				burnThread.interrupt();
				burnThread = null;
			}
		} catch (Throwable t) {

		} finally {
			mon_burnThread.exit();
		}

		// Captured before clearing, because every later step needs the set that was being burned.
		BurnSet burnset = activeBurnSet;

		activeBurnSet = null;

		setBurnProgress(burnset, 1, 1, 0);
		setBurnState(burnset, error_type, errString);
		if (burnset != null) {
			burnset.stopAllTranscodes();
			burnset.lock(false);
		}

		// Cleared again because setBurnState sets activeBurnSet back for non-idle, non-error
		// states such as BURNSTATE_BURNCOMPLETE.
		activeBurnSet = null;

		BurnUtils.killAllProcesses();

		triggerBurnFinished( burnset, errString, increaseFailCount, errButtonShown );
		
		// The error window opens only on entering the error state, so an error already shown is
		// not shown twice.
		if (oldState != BURNSTATE_BURNERROR && error_type == BURNSTATE_BURNERROR) {
			// Make sure our error window didn't appear right before going into
			// burn error state.. that would be rude.
			BurnUIUtils.openBurnErrorWindow(burnset, errString, errButtonShown );
		}

		if (burnset != null && !BurnGlobals.pi.getUtilities().isCVSVersion()) {
			burnset.cleanup();
		}
	}

	/**
	 * Runs once; removes the core and queue hooks, saves and kills external processes.
	 */
	public void destroy() {
		synchronized( this ){
			if ( destroyed ){
				return;
			}
			
			destroyed = true;

			if (core != null) {
				core.removeLifecycleListener(core_listener);
				core.getGlobalManager().removeDownloadWillBeRemovedListener(dwbr_listener);
			}
			
		}

		TranscodeQueue tq = BurnGlobals.transcodeQueue;
		if (tq != null) {
			tq.removeListener(this);
			tq.removeActionListener(this);
		}
		save();
		BurnUtils.killAllProcesses();
	}

	public long getNumBurns() {
		return numBurns;
	}

	public long getNumFails() {
		return numFails;
	}

	public long getNumOtherFails() {
		return( numOtherFails );
	}
	
	/**
	 * Per-burn flags shared by the thread's check loops and handleBurnMediaStateChange: the retry
	 * request, the prompt closed from code, blank-before-burn, and the open no-disc prompt.
	 */
	public static class BurnVariables
	{
		boolean retry;

		boolean nonUserClosed;

		boolean shouldBlankDisc;

		VuzeMessageBox mbNoDisk;
	}

	/**
	 * Writes burn diagnostics: version, counters, and per set and per item the state, sizes, job
	 * error, duration and source status; any failure on one set is swallowed so the remaining sets
	 * are still written.
	 */
	public void generate(IndentWriter writer) {
		writer.println("DVD Burn");
		try {
			writer.indent();

			if (BurnGlobals.pi != null) {
				writer.println("Version: " + BurnGlobals.pi.getPluginVersion());
			}

			writer.println("Success: " + getNumBurns() + "; Fails: " + getNumFails()+ "; Non Crit Fails This Version:" + getNumOtherFails());
			BurnSet[] burnSets = listBurnSets.toArray(new BurnSet[0]);
			writer.println("Burnsets: " + burnSets.length);
			writer.indent();
			try {
				for (BurnSet burnset : burnSets) {
					try {
						String title = burnset.getTitle();
						BurnItem[] items = burnset.getItems();
						StringBuffer line = new StringBuffer();
						// Only the first two characters of a title are written; for example
						// "Holiday" becomes "Ho".
						line.append(title.length() > 2 ? title.substring(0, 2) : title);
						line.append("; ");
						line.append(burnset.getTVEncoding());
						if (items.length > 0) {
							line.append(items.length + " items");
						}
						writer.println(line.toString());
						if (items.length > 0) {
							writer.indent();
							try {
								for (BurnItem item : items) {
									File file = item.getTranscodedFile();
									StringBuffer lineItem = new StringBuffer();
									lineItem.append(file == null ? "null"
											: (FileUtil.getExtension(file.getName())));
									lineItem.append("; state=");
									lineItem.append(item.getState());
									lineItem.append("; size=");
									lineItem.append(item.getEstimatedSize());
									lineItem.append("/");
									lineItem.append(item.getActualSize());
									lineItem.append("; ");
									lineItem.append(item.getJob() == null ? "null job"
											: item.getJob().getError());
									lineItem.append("; ");
									lineItem.append(item.getTranscodeFile() == null
											? "null transcode"
											: (item.getTranscodeFile().getDurationMillis())
													+ "ms");
									if (file != null && !file.exists()) {
										lineItem.append("; Transcoded file doesn't exist");
									}
									DiskManagerFileInfo sourceFileInfo = item.getSourceFileInfo();
									if (sourceFileInfo != null) {
										lineItem.append("; src=");
										File fileOrig = sourceFileInfo.getFile( true );
										lineItem.append(fileOrig == null ? "null"
												: fileOrig.exists());
										lineItem.append(",");
										// Source bytes still to download: file length minus bytes
										// already downloaded.
										lineItem.append((sourceFileInfo.getLength()
												- sourceFileInfo.getDownloaded()));
									}
									writer.println(lineItem.toString());
								}
							} finally {
								writer.exdent();
							}
						}
					} catch (Throwable t) {
					}
				}
			} finally {
				writer.exdent();
			}
		} finally {
			writer.exdent();
		}
	}

}
