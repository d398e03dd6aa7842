/*
 * Keeps the ordered list of items for one DVD burn, along with its title, destination folder and
 * TV encoding, and tells registered BurnSetListeners about each change. The set listens to its own
 * items: stateChanged recomputes whether every item has finished, and toggles readiness or cancels
 * an active burn. encodeAllAndWait starts or queues the items' transcode jobs and blocks its
 * caller until none remain, woken through semTranscodeWait. Jobs need a TV encoding, so
 * setTVEncoding and addItem create them only once one is set. toBencodeObject and the map
 * constructor save and restore the set.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.core.devices.TranscodeException;
import com.aelitis.azureus.core.devices.TranscodeFile;
import com.aelitis.azureus.core.devices.TranscodeJob;
import com.aelitis.azureus.core.devices.TranscodeProfile;
import com.aelitis.azureus.core.devices.TranscodeQueueListener;
import com.aelitis.azureus.ui.UserPrompterResultListener;
import com.aelitis.azureus.ui.mdi.MdiEntry;
import com.aelitis.azureus.ui.swt.views.skin.VuzeMessageBox;
import com.aelitis.azureus.util.MapUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gudy.azureus2.core3.config.COConfigurationManager;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.core3.util.AETemporaryFileHandler;
import org.gudy.azureus2.core3.util.AEThread2;
import org.gudy.azureus2.core3.util.BEncodableObject;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.FileUtil;
import org.gudy.azureus2.core3.util.StringInterner;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;

public class BurnSet
	implements BurnItemListener, BEncodableObject
{

	/**
	 * Counter behind each instance's uid, bumped once per construction.
	 */
	private static long AUTO_UID;
	private static final String CFG_TITLE = StringInterner.intern("title");
	private static final String CFG_LOCKED = StringInterner.intern("locked");
	private static final String CFG_DEST_DIR = StringInterner.intern("dest.path");
	private static final String CFG_BURNITEMS = StringInterner.intern("burnitems");
	private static final String CFG_TVENCODING = StringInterner.intern("tv-encoding");

	

	/**
	 * Decimal string of the counter at construction. toBencodeObject does not save it, so a
	 * reloaded set gets a fresh value.
	 */
	private final String uid = "" + AUTO_UID++;

	/**
	 * Burn order of the items. The list also serves as the lock for itself, mapBurnItems and
	 * listener registration.
	 */
	private List<BurnItem> listBurnItems = new ArrayList<BurnItem>(1);

	/**
	 * Index by item UID, kept in step with listBurnItems under the same lock so that getBurnItem
	 * can find items.
	 */
	private Map<String, BurnItem> mapBurnItems = new HashMap<String, BurnItem>();

	private List<BurnSetListener> listBurnListeners = new ArrayList<BurnSetListener>(
			1);

	private String title;

	private boolean locked;

	private boolean readyToBurn;

	private File dirDest;

	boolean asked;

	/**
	 * Blocks encodeAllAndWait. It is woken by readiness, by stopAllTranscodes, by the queue
	 * listener, or when stateChanged finds nothing transcoded.
	 */
	private AESemaphore semTranscodeWait = new AESemaphore("TranscodeWait");

	private String tvEncoding;

	/**
	 * Non-null while an overburn prompt is open, so verifyOverburn never stacks a second one.
	 */
	private VuzeMessageBox overburnWindow;

	/**
	 * Set by delete so that removing the items on the way out shows no "no videos left in torrent"
	 * window.
	 */
	private boolean burnsetDeleted;

	private MdiEntry mdiEntry;



	public BurnSet() {
		// A missing or empty default save path, or a UNC one starting with two backslashes, is
		// replaced by a temp dir, and by "." if that fails.
		String savePath = COConfigurationManager.getStringParameter("Default save path");
		if (savePath == null || savePath.length() == 0
				|| savePath.startsWith("\\\\")) {
			log("Can't use default save path of " + savePath);
			try {
				savePath = AETemporaryFileHandler.createTempDir().getAbsolutePath();
			} catch (IOException e) {
				savePath = ".";
			}
			log("Save path now " + savePath);
		}

		File dirDefaultSavePath = new File(savePath);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d");
		int idx = 1;
		// Takes the first dated folder name not yet on disk. For example, if today's _1 and _2
		// already exist, idx reaches 3 and _3 is used.
		do {
			File dirDVDs = new File(dirDefaultSavePath, "Vuze DVDs");
			if (!dirDVDs.exists()) {
				dirDVDs.mkdirs();
			}
			dirDest =new File(dirDVDs, dateFormat.format(new Date()) + "_" + idx);
			idx++;
		} while (dirDest.exists());

		dirDest.mkdirs();


		String title;
		int count = 0;
		List<BurnSet> sets;
		// Picks the first free title: "New DVD", then "New DVD 1", "New DVD 2" and so on. If the
		// first two are taken, count ends at 3 and the title is "New DVD 2".
		do {
			title = "New DVD" + (count == 0 ? "" : " " + count);
			sets = BurnGlobals.burnManager.getBurnSetsByTitle(title);
			count++;
		} while (sets.size() > 0);
		setTitle(title);
	}

	private void log(String string) {
		// Tags each message with the hex hash of the title, so that the log lines of different
		// sets can be told apart.
		BurnGlobals.log(toShortString() + "] " + string);
	}

	@SuppressWarnings("unchecked")
	public BurnSet(Map<String,Object> map) {
		// Rebuilds a saved set. The locked flag is not read back, so a loaded set starts unlocked,
		// and readiness is left false until item states are reported.
		asked = true; 

		setTitle(MapUtils.getMapString(map, CFG_TITLE, "New DVD"));
		String destDirName = MapUtils.getMapString(map, CFG_DEST_DIR, null);
		if (destDirName != null) {
			// A saved UNC destination is replaced by a fresh temp dir, with "." as the fallback,
			// much like the default constructor does.
			if (destDirName.startsWith("\\\\")) {
				try {
					dirDest = AETemporaryFileHandler.createTempDir();
				} catch (IOException e) {
					dirDest = new File(".");
				}
				log("UNC path discovered, using " + dirDest);
			} else {
				dirDest = new File(destDirName);
			}
		}

		// Falls back to NTSC when no encoding was saved. Setting the encoding starts the
		// background job creation.
		setTVEncoding(MapUtils.getMapString(map, CFG_TVENCODING,
				BurnGlobals.TV_ENCODING_NTSC));

		log("new burnset");

		synchronized (listBurnItems) {
			List listLoadedItems = MapUtils.getMapList(map, CFG_BURNITEMS, null);
			// Entries that are not maps are skipped. An item that fails to load is logged and
			// dropped, so the rest still load.
			for (Object o : listLoadedItems) {
				if (o instanceof Map) {
					Map mapLoadedBurnItem = (Map) o;
					try {
						BurnItem burnItem = new BurnItem(this, mapLoadedBurnItem);
						listBurnItems.add(burnItem);
						mapBurnItems.put(burnItem.getUID(), burnItem);
						burnItem.addListener(this);
					} catch (BurnUtilsException e) {
						Debug.out(e);
					}
				}
			}
			setReadyToBurn(false);
		}
	}

	public void addItem(BurnItem burnItem) {
		// A locked set silently ignores additions, with no listener call and no job.
		if (locked) {
			return;
		}
		synchronized (listBurnItems) {
			listBurnItems.add(burnItem);
			mapBurnItems.put(burnItem.getUID(), burnItem);
		}
		setReadyToBurn(false);
		burnItem.addListener(this);

		// Listeners are called on a snapshot outside the lock, so a listener may add or remove
		// listeners. An exception from one listener does not stop the others.
		Object[] listeners = listBurnListeners.toArray();
		for (Object l : listeners) {
			try {
				((BurnSetListener) l).burnItemAdded(burnItem);
			} catch (Exception e) {
				Debug.out(e);
			}
		}
		// Jobs need the TV encoding. setTVEncoding creates jobs for items already in the set. The
		// job comes last, so an analysis that removes the item finds it known to the listeners.
		if (tvEncoding != null) {
			burnItem.createJob();
		}
	}

	/**
	 * With triggerAll, the new listener is replayed burnItemAdded for each current item while the
	 * lock is held, so no add can slip in between registering and the replay.
	 */
	public void addListener(BurnSetListener l, boolean triggerAll) {
		synchronized (listBurnItems) {
			listBurnListeners.add(l);
			if (triggerAll) {
				for (BurnItem burnItem : listBurnItems.toArray(new BurnItem[0])) {
					l.burnItemAdded(burnItem);
				}
			}
		}
	}

	public void removeListener(BurnSetListener l) {
		synchronized (listBurnItems) {
			listBurnListeners.remove(l);
		}
	}

	public int getItemCount() {
		return listBurnItems.size();
	}

	public int indexOf(BurnItem burnItem) {
		return listBurnItems.indexOf(burnItem);
	}

	public void setTitle(String title) {
		this.title = title;

		Object[] listeners = listBurnListeners.toArray();
		for (Object l : listeners) {
			try {
				((BurnSetListener) l).burnSetTitleChange(title);
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public BurnItem[] getItems() {
		synchronized(listBurnItems) {
			return listBurnItems.toArray(new BurnItem[0]);
		}
	}

	/* (non-Javadoc)
	 * @see com.calremex.plugin.burn.BurnItemListener#stateChanged(com.calremex.plugin.burn.BurnItem, int, int)
	 */
	public void stateChanged(BurnItem item, int oldState, int newState) {
		// Only transitions into state 3 or state 5 can change the outcome. Every other transition
		// is ignored.
		if (newState != 3 && newState != 5) {
			return;
		}

		sizeChanged(item);

		synchronized(listBurnItems) {
			// check if it's time to burn
			boolean allTranscodedOrError = true;
			boolean atLeastOneTranscodingOrTranscoded = false;
			// The scan stops at the first item in neither state 3 nor 5. Only items in state 3 or
			// 5 reach the second test, so the flag is set exactly when some item is in state 3.
			// For example, states [3,5] make the set ready, while [5,5] or an empty set take the
			// branch below.
			for (BurnItem itemToCheck : listBurnItems) {
				int state = itemToCheck.getState();
				if (state != 3 && state != 5) {
					allTranscodedOrError = false;
					break;
				}
				if (state == 3 || state == 2 || state == 1) {
					atLeastOneTranscodingOrTranscoded = true;
				}
			}
			// With every item in state 5, or no items, there is nothing to burn. An active
			// converting burn of this set is cancelled with a "no videos" error, and the waiter is
			// woken so that encodeAllAndWait returns.
			if (allTranscodedOrError && !atLeastOneTranscodingOrTranscoded) {
        if (BurnGlobals.burnManager.getActiveBurnSet() == this
            && BurnGlobals.burnManager.getBurnState() == BurnManager.BURNSTATE_CONVERTING) {
					BurnGlobals.burnManager.cancelBurn(BurnManager.BURNSTATE_BURNERROR,
							BurnGlobals.i18n.getLocalisedMessageText("burn.error.novideos"), false,
							false);
        }
				semTranscodeWait.releaseAllWaiters();
				return;
			}

			setReadyToBurn(allTranscodedOrError && atLeastOneTranscodingOrTranscoded);
		}
	}

	/* (non-Javadoc)
	 * @see com.calremex.plugin.burn.BurnItemListener#sizeChanged(com.calremex.plugin.burn.BurnItem)
	 */
	public void sizeChanged(BurnItem item) {

		// Every item size change becomes one whole-set notification, so listeners re-read the set
		// totals rather than the item's own size.
		Object[] listeners = listBurnListeners.toArray();
		for (Object l : listeners) {
			try {
				((BurnSetListener) l).burnSizeChanged(this);
			} catch (Exception e) {
				Debug.out(e);
			}
		}

	}

	public void lock(boolean lock) {
		this.locked = lock;
		Object[] listeners = listBurnListeners.toArray();
		for (Object l : listeners) {
			try {
				((BurnSetListener) l).burnSetLockChanged(this, locked);
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Listeners hear only real changes. The log line carries a short stack trace that shows which
	 * path flipped the flag.
	 */
	private void setReadyToBurn(boolean readyToBurn) {
		if (readyToBurn) {
			// release even if the state is unchanged
			semTranscodeWait.releaseAllWaiters();
		}

		if (this.readyToBurn == readyToBurn) {
			return;
		}
		log("Set ready to burn via "
				+ Debug.getCompressedStackTrace(6));
		this.readyToBurn = readyToBurn;
		Object[] listeners = listBurnListeners.toArray();
		for (Object l : listeners) {
			try {
				((BurnSetListener) l).readyToBurnChanged(this, readyToBurn);
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	public boolean isReadyToBurn() {
		return readyToBurn;
	}

	public File getDestinationFolder() {
		return dirDest;
	}

	/**
	 * Items in state 3 are left out, and the rest count at their estimated size. verifyOverburn
	 * adds this to getActualSize.
	 */
	public long getNonActualSize() {
		BurnItem[] items = getItems();
		long est = 0;
		for (BurnItem burnItem : items) {
			int state = burnItem.getState();
			if (state != 3) {
				est += burnItem.getEstimatedSize();
			}
		}
		return est;
	}

	public long getActualSize() {
		BurnItem[] items = getItems();
		long act = 0;
		for (BurnItem burnItem : items) {
			act += burnItem.getActualSize();
		}
		return act;
	}
	
	public BurnItem getBurnItem(String id) {
		return mapBurnItems.get(id);
	}

	public void moveItemTo(final BurnItem burnItem, final int newPosition) {
		synchronized (listBurnItems) {
  		// The comparator reads positions from this copy because the list itself is reordered
  		// during the sort. The moved item takes newPosition as its key, and all others keep their
  		// old index. On a tie the moved item goes before the other when moving up, after it when
  		// moving down.
  		final List<BurnItem> originalOrder = new ArrayList<BurnItem>(listBurnItems);
  		// Example: with [A,B,C,D], moving D to 1 gives the keys A0, B1, C2, D1. Since 1 < 3 the
  		// move is upward and D goes before B, giving [A,D,B,C]. Moving A to 2 instead ties A with
  		// C; that move is downward, so the result is [B,C,A,D].
  		Collections.sort(listBurnItems, new Comparator<BurnItem>() {
  
  			public int compare(BurnItem o1, BurnItem o2) {
  				if (o1 == o2) {
  					return 0;
  				}
  				long pos1 = o1 == burnItem ? newPosition : originalOrder.indexOf(o1);
  				long pos2 = o2 == burnItem ? newPosition : originalOrder.indexOf(o2);
  				long diff = pos1 - pos2;
  				return diff > 0 ? 1 : (diff < 0 ? -1
  						: ((o1 == burnItem) == (newPosition < originalOrder.indexOf(burnItem)) ? -1 : 1));
  			}
  
  		});
		}

		// Listeners are told after the lock is released, and are told even if the order did not
		// change.
		Object[] listeners = listBurnListeners.toArray();
		for (Object l : listeners) {
			try {
				((BurnSetListener) l).burnItemsReordered(this);
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	public void removeItem(BurnItem burnItem, boolean warnIfLastOfTorrent) {
		removeItem(burnItem, warnIfLastOfTorrent, true);
	}

	private void removeItem(BurnItem burnItem, boolean warnIfLastOfTorrent,
			boolean triggerListeners) {
		synchronized (listBurnItems) {
			listBurnItems.remove(burnItem);
			mapBurnItems.remove(burnItem.getUID());
		}

		// When the source download has exactly one file, the warning always opens. Otherwise it
		// opens only if no remaining item shares the download hash. Items whose source info cannot
		// be read are skipped, and a DownloadException abandons the warning.
		if (warnIfLastOfTorrent && !burnsetDeleted) {
			DiskManagerFileInfo sourceFileInfo = burnItem.getSourceFileInfo();
			if (sourceFileInfo != null) {
				try {
					Download download = sourceFileInfo.getDownload();
					if (download != null) {
						boolean foundNone = false;
						DiskManagerFileInfo[] infos = download.getDiskManagerFileInfo();
						if (infos.length != 1) {
							foundNone = true;
							synchronized (listBurnItems) {
								byte[] downloadHash = sourceFileInfo.getDownloadHash();
								for (BurnItem item : listBurnItems) {
									try {
										boolean equals = Arrays.equals(downloadHash,
												item.getSourceFileInfo().getDownloadHash());
										if (equals) {
											foundNone = false;
											break;
										}
									} catch (Throwable e) {
									}
								}
							}
						} else {
							foundNone = true;
						}
						if (foundNone) {
							BurnUIUtils.openNoVideosInTorrentWindow(download);
						}
					}
				} catch (DownloadException e) {
				}
			}
		}

		// The job and its output file are stopped, force-removed and deleted only when the manager
		// lists a single item for this transcode file. With two or more listed, both are left in
		// place.
		List<BurnItem> burnItems = BurnGlobals.burnManager.getBurnItems(burnItem.getTranscodeFile());
		if (burnItems.size() == 1) {
			TranscodeJob job = burnItem.getJob();
			if (job != null) {
				log("BurnSet.removeItem: removing job "
						+ Integer.toHexString(job.getName().hashCode()));
				job.stop();
				job.removeForce();
			}
			TranscodeFile transcodeFile = burnItem.getTranscodeFile();
			if (transcodeFile != null) {
				log("BurnSet.removeItem: delete trancodeFile "
						+ BurnGlobals.shortenName(transcodeFile.getName()));
				try {
					transcodeFile.delete(true);
				} catch (TranscodeException e) {
					Debug.out(e);
				}
			}
		}

		burnItem.removeListener(this);

		// delete passes false here and reports each removal to the burn manager itself.
		if (triggerListeners) {
			Object[] listeners = listBurnListeners.toArray();
			for (Object l : listeners) {
				try {
					((BurnSetListener) l).burnItemRemoved(burnItem);
				} catch (Exception e) {
					Debug.out(e);
				}
			}
			sizeChanged(burnItem);
		}
	}

	/* (non-Javadoc)
	 * @see org.gudy.azureus2.core3.util.BEncodableObject#toBencodeObject()
	 */
	public Object toBencodeObject() {
		Map<String,Object> mapSave = new HashMap<String, Object>();

		mapSave.put(CFG_TITLE, title);
		// Locked is stored as 1 or 0. The item entry is the live list itself, not a copy.
		mapSave.put(CFG_LOCKED, locked ? 1 : 0);
		mapSave.put(CFG_DEST_DIR, dirDest.getAbsolutePath());
		mapSave.put(CFG_TVENCODING, tvEncoding);
		mapSave.put(CFG_BURNITEMS, listBurnItems);

		return mapSave;
	}


	/**
	 * @return the uid
	 */
	public String getUID() {
		return uid;
	}

	/**
	 * Returns {Boolean, Long}: whether any item's output is still incomplete with a job counted,
	 * and an ETA in seconds. With startIfNotComplete, missing jobs are created, a job in state 2
	 * is resumed, and any job in a state other than 1 is queued. Without it, jobs in states 0, 1
	 * or 2 are only counted.
	 */
	private Object[] doesSomethingNeedTranscoding(boolean startIfNotComplete) {

		BurnItem[] items = getItems();

		int numNeedTranscoding = 0;
		long eta = 0;

		for (BurnItem burnItem : items) {
			TranscodeFile transcodeFile = burnItem.getTranscodeFile();
			// A missing or deleted output gets a new job first. An item that still has no
			// transcode file afterwards is not counted.
			if (transcodeFile == null || transcodeFile.isDeleted()) {

				burnItem.createJob();

				transcodeFile = burnItem.getTranscodeFile();
				if (transcodeFile == null) {
					continue;
				}
			}

			if (!transcodeFile.isComplete()) {
				TranscodeJob job = transcodeFile.getJob();
				if (startIfNotComplete) {
  				if (job == null) {
  					burnItem.createJob();
  					job = transcodeFile.getJob();
  				}
					if (job != null) {
						int jobState = job.getState();
						if (jobState == 2) {
							job.resume();
						} else if (jobState != 1) {
							job.queue();
						}
						numNeedTranscoding++;
					}
				} else {
					if (job != null) {
						int jobState = job.getState();
						if (jobState == 1
								|| jobState == 2
								|| jobState == 0) {
							numNeedTranscoding++;
							// Not a maximum: the last positive ETA in item order wins. For
							// example, jobs with ETAs 30 then 90 report 90, and the same jobs in
							// reverse order report 30.
							if (job.getETASecs() > 0) {
								eta = job.getETASecs();
							}
						}
					}
				}
			}
		}

		return new Object[] { numNeedTranscoding > 0, eta };
	}


	public void encodeAllAndWait()
			throws BurnUtilsException
	{
		boolean somethingExists = false;
		// Fails early with "all deleted" when not one item's source file is still on disk, before
		// any job is started.
		for (BurnItem burnItem : getItems()) {
			DiskManagerFileInfo fileInfo = burnItem.getSourceFileInfo();
			if (fileInfo != null) {
				File file = fileInfo.getFile(true);
				if (file.exists()) {
					somethingExists = true;
					break;
				}
			}
		}
		if (!somethingExists) {
			throw new BurnUtilsException(
					BurnGlobals.i18n.getLocalisedMessageText("burn.error.alldeleted"),
					false, false);
		}

		TranscodeQueueListener transcodeQListener = new TranscodeQueueListener() {

			// When the queue drops a job, the set re-checks its work. Once nothing is pending it
			// wakes the waiter and unregisters itself.
			public void jobRemoved(TranscodeJob job) {
				Object[] needTranscoding = doesSomethingNeedTranscoding(false);
				if (!(Boolean) needTranscoding[0]) {
					semTranscodeWait.releaseAllWaiters();
					BurnGlobals.transcodeQueue.removeListener(this);
				}
			}

			public void jobChanged(TranscodeJob job) {
				Object[] needTranscoding = doesSomethingNeedTranscoding(false);

        // Update converting eta
        if (BurnGlobals.burnManager.getActiveBurnSet() == BurnSet.this
            && BurnGlobals.burnManager.getBurnState() == BurnManager.BURNSTATE_CONVERTING) {
        	// A zero ETA shows as an empty string rather than a time.
        	long eta = (Long) needTranscoding[1];
					String etaString = (eta > 0 && eta < Long.MAX_VALUE)
							? BurnGlobals.i18n.getLocalisedMessageText("burnstate.7.eta",
									new String[] {
										BurnGlobals.pi.getUtilities().getFormatters().formatETAFromSeconds(
												eta) })
							: "";
					BurnGlobals.burnManager.setBurnState(BurnSet.this,
							BurnManager.BURNSTATE_CONVERTING, etaString);
        }

				if (!(Boolean) needTranscoding[0]) {
					semTranscodeWait.releaseAllWaiters();
					BurnGlobals.transcodeQueue.removeListener(this);
				}
			}

			public void jobAdded(TranscodeJob job) {
			}
		};

		// The first pass starts or queues jobs, and the later ones only check them. The listener
		// is added before the check, so a job ending after it is heard, and the caller blocks
		// while work remains. Listener callbacks, stateChanged, setReadyToBurn(true) or
		// stopAllTranscodes wake it; a wake that comes between a check and the wait is caught by
		// checking again each second.
		Object[] needTranscoding = doesSomethingNeedTranscoding(true);
		if ((Boolean) needTranscoding[0]) {
			BurnGlobals.transcodeQueue.addListener(transcodeQListener);
			while ((Boolean) doesSomethingNeedTranscoding(false)[0]
					&& !semTranscodeWait.reserve(1000)) {
			}
			BurnGlobals.transcodeQueue.removeListener(transcodeQListener);
		}

	}

	public void cleanup() {
		// Deletes the whole destination folder and everything in it.
		if (dirDest.exists()) {
			log("Cleanup");
			FileUtil.recursiveDeleteNoCheck(dirDest);
		}
	}

	public void delete() {
		// The flag must be set before the removals below, so that they skip the torrent warning.
		burnsetDeleted = true;
		cleanup();

		synchronized (listBurnItems) {
			// getItems returns a snapshot, so removeItem can change the list during the loop. The
			// lock is re-entrant, so taking it again inside removeItem is allowed.
			for (BurnItem item : getItems()) {
				removeItem(item, false, false);
				BurnGlobals.burnManager.burnItemRemoved(item);
			}
			listBurnItems.clear();
		}
	}

	public TranscodeProfile getProfile() {
		return BurnGlobals.getProfile(tvEncoding);
	}

	public void setTVEncoding(String tvEncoding) {
		if (this.tvEncoding != null) {
			log("Changing TV Encoding from " + this.tvEncoding + " to " + tvEncoding
					+ ".  Nothing but trouble now.");
		}
		this.tvEncoding = tvEncoding;
		if (tvEncoding != null) {
			// Job creation runs on a separate thread while the item lock is held, so addItem and
			// removeItem wait until each item has had createJob called.
			AEThread2 t = new AEThread2("BurnsetCreateJob", true) {
				@Override
				public void run() {
					synchronized (listBurnItems) {
						for (BurnItem item : listBurnItems) {
							item.createJob();
						}
					}
				}
			};
			t.start();
		}
	}

	/**
	 * @return the tvEncoding
	 */
	public String getTVEncoding() {
		return tvEncoding;
	}

	public void verifyOverburn() {
		long nonActualSize = getNonActualSize();
		long actualSize = getActualSize();
		long size = nonActualSize + actualSize;

		// The overage passed to the prompt is size minus capacity. The flag tells it whether every
		// size is already actual, that is, whether nonActualSize is 0.
		if (size > BurnGlobals.DVD_VIDEO_CAPACITY) {
			if (overburnWindow != null) {
				return;
			}

			overburnWindow = BurnUIUtils.openOverBurnWindow(this,
					nonActualSize == 0, size - BurnGlobals.DVD_VIDEO_CAPACITY);
			overburnWindow.addListener(new UserPrompterResultListener() {
				public void prompterClosed(int result) {
					// Clearing the field lets a later check open a new prompt.
					overburnWindow = null;
				}
			});
		}
	}

	public void stopAllTranscodes() {
		log("Stop All Transcodes via " + Debug.getCompressedStackTrace());
		for (BurnItem burnItem : getItems()) {
			burnItem.cancelJob();
		}
		// Waking the semaphore makes reserve succeed, so a blocked encodeAllAndWait leaves its
		// loop even if work seems to remain.
		semTranscodeWait.releaseAllWaiters();
	}

	public String toShortString() {
		// Used as a log tag, so it must not throw before a title is set.
		if (title == null) {
			return "null";
		}
		return Integer.toHexString(title.hashCode());
	}

	public void setMdiEntry(MdiEntry mdiEntry) {
		this.mdiEntry = mdiEntry;
	}

	public MdiEntry getMdiEntry() {
		return mdiEntry;
	}

	public void showWindow() {
		// Does nothing until setMdiEntry has supplied an entry.
		if (mdiEntry != null) {
			BurnUIUtils.mdi.showEntry(mdiEntry);
		}
	}

}
