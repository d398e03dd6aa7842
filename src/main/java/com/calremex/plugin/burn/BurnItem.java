/*
 * Tracks one source file queued for burning: its title, the transcode file and job that produce
 * its output, a numeric state, and estimated and actual output sizes. An item is built from a live
 * download file or from a map written by toBencodeObject; the map path looks up a matching
 * transcode file by source hash and profile. setTranscodeFile ties these together: it adopts the
 * file's source info, starts analysis and derives the state. State and size changes are pushed to
 * registered listeners, and the owning BurnSet supplies the profile and TV encoding and handles
 * removal.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.core.devices.TranscodeAnalysisListener;
import com.aelitis.azureus.core.devices.TranscodeException;
import com.aelitis.azureus.core.devices.TranscodeFile;
import com.aelitis.azureus.core.devices.TranscodeJob;
import com.aelitis.azureus.core.devices.TranscodeProfile;
import com.aelitis.azureus.core.devices.TranscodeProviderAnalysis;
import com.aelitis.azureus.util.MapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gudy.azureus2.core3.util.BEncodableObject;
import org.gudy.azureus2.core3.util.Base32;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.FileUtil;
import org.gudy.azureus2.core3.util.StringInterner;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;

public class BurnItem
	implements BEncodableObject
{
	private static long AUTO_UID = 0;

	private static final String CFG_TITLE = StringInterner.intern("title");

	private static final String CFG_STATE = StringInterner.intern("state");

	private static final String CFG_ACTUALSIZE = StringInterner.intern("actualSize");

	private static final String CFG_ESTSIZE = StringInterner.intern("estSize");

	private static final String CFG_ORIG_FILEHASH = StringInterner.intern("orig.file.hash");

	private static final String CFG_TRANSCODED_FILE = StringInterner.intern("dest.file.path");

	/**
	 * Taken from the shared static counter, so items created in one run get "0", "1", "2" and so
	 * on; toBencodeObject does not save it.
	 */
	private final String uid = "" + AUTO_UID++;

	private TranscodeFile transcodeFile;

	private DiskManagerFileInfo sourceFileInfo;

	private final BurnSet burnset;

	private File fileTranscoded;

	private int state = 0;

	private List<BurnItemListener> listListeners = new ArrayList<BurnItemListener>(
			1);

	private long estimatedSize;

	private long actualSize;

	private String title;

	private String sourceHash;

	/**
	 * True only for items rebuilt from a saved map; analysis then skips verifyOverburn and passes
	 * false to removeItem.
	 */
	private boolean loadedFromMap = false;

	private String profileName;

	/**
	 * The title is the download name when the file has index 0 in a download with files, otherwise
	 * the file name without its last extension, e.g. "clip.final.mp4" gives "clip.final"; a
	 * DownloadException falls through to the file name.
	 */
	public BurnItem(BurnSet bm, DiskManagerFileInfo file) {
		burnset = bm;
		setSourceFileInfo(file);

		try {
			Download download = file.getDownload();
			if (download != null) {
				if (file.getIndex() == 0
						&& download.getDiskManagerFileInfo().length > 0) {
					title = download.getName();
				}
			}
		} catch (DownloadException e1) {
		}

		if (title == null) {
			String name = file.getFile(true).getName();
			int dotPos = name.lastIndexOf('.');
			if (dotPos > 0) {
				title = name.substring(0, dotPos);
			} else {
				title = name;
			}
		}
	}

	private void setSourceFileInfo(DiskManagerFileInfo file) {
		sourceFileInfo = file;
		try {
			// Form is Base32(download hash) + ":" + file index, e.g. index 3 gives "<base32>:3";
			// getRelatedDownload splits it back apart, and it is the key passed to
			// findTranscodeFile.
			sourceHash = sourceFileInfo == null ? null
					: (Base32.encode(sourceFileInfo.getDownloadHash()) + ":" + sourceFileInfo.getIndex());
		} catch (DownloadException e) {
			sourceHash = null;
		}
	}

	public String getSourceHash() {
		return sourceHash;
	}

	/**
	 * Title, sizes, state and saved path are read first; a map without orig.file.hash is then
	 * rejected with a BurnUtilsException.
	 */
	public BurnItem(BurnSet bm, Map<String, Object> confg)
			throws BurnUtilsException {
		burnset = bm;
		loadedFromMap = true;
		title = MapUtils.getMapString(confg, CFG_TITLE, "??");

		actualSize = MapUtils.getMapLong(confg, CFG_ACTUALSIZE, 0);
		estimatedSize = MapUtils.getMapLong(confg, CFG_ESTSIZE, actualSize);
		state = MapUtils.getMapInt(confg, CFG_STATE, 0);

		String destFile = MapUtils.getMapString(confg, CFG_TRANSCODED_FILE, null);
		if (destFile != null) {
			setTranscodedFile(new File(destFile));
		}

		sourceHash = MapUtils.getMapString(confg, CFG_ORIG_FILEHASH, null);
		if (sourceHash == null) {
			throw new BurnUtilsException("No File Hash for BurnItem (old plugin?)",
					true, true);
		}

		// A still-existing transcode file for this hash and the set's profile is adopted, which
		// also runs analysis and sets state, and its target path replaces the saved
		// dest.file.path.
		TranscodeFile file = BurnGlobals.findTranscodeFile(sourceHash,
				burnset.getProfile());
		if (file != null) {
			setTranscodeFile(file);

			try {
				setTranscodedFile(file.getTargetFile().getFile(true));
			} catch (TranscodeException e) {
				Debug.out(e);
			}
		}
	}

	public Download getRelatedDownload(String hashWithIndex) {
		if (hashWithIndex == null) {
			return null;
		}
		// Expects exactly one colon; a non-numeric index makes parseInt throw outside the try, so
		// the caller sees it.
		String[] split = hashWithIndex.split(":");
		if (split.length != 2) {
			return null;
		}
		int index = Integer.parseInt(split[1]);

		String torrentHash = split[0];

		try {
			Download download = BurnGlobals.pi.getDownloadManager().getDownload(
					Base32.decode(torrentHash));
			// When the download exists, its file at that index becomes the source file info, which
			// also recomputes sourceHash.
			if (download != null) {
				DiskManagerFileInfo fileInfo = download.getDiskManagerFileInfo(index);

				setSourceFileInfo(fileInfo);
			}
		} catch (Exception e) {
			Debug.out(e);
		}

		return null;
	}

	public BurnSet getBurnSet() {
		return burnset;
	}

	public int indexOf() {
		return burnset.indexOf(this);
	}

	public void setTranscodedFile(File transcodedFile) {
		this.fileTranscoded = transcodedFile;
	}

	public File getTranscodedFile() {
		return fileTranscoded;
	}

	/**
	 * Setting the same state is a no-op, so listeners see only real transitions, and the new value
	 * is stored before they run.
	 */
	public void setState(int state) {
		if (this.state == state) {
			return;
		}
		int oldState = this.state;
		this.state = state;
		BurnGlobals.log("Burn State changed from " + oldState + " to " + state
				+ " for " + toShortString() + "/" + burnset.toShortString());

		if (state == 5) {
			if (getJob() != null) {
				String error = getJob().getError();
				BurnGlobals.log("  err: " + error);
			} else {
				BurnGlobals.log("  via " + Debug.getCompressedStackTrace(5));
			}
		}
		// setTranscodeFile assigns state 3 for a complete transcode file; its target length
		// becomes the actual size, so transcodeFile must be set before state 3 is.
		if (state == 3) {
			try {
				setActualSize(transcodeFile.getTargetFile().getLength());
			} catch (TranscodeException e) {
				Debug.out(e);
			}
		}

		// Iterates a snapshot so a callback may add or remove listeners; a throwing listener is
		// logged and the rest are still called.
		for (Object l : listListeners.toArray()) {
			if (l == null) {
				continue;
			}
			try {
				((BurnItemListener) l).stateChanged(this, oldState, state);
			} catch (Exception e) {
				Debug.out(e);
			}
		}

	}

	private void setActualSize(long l) {
		actualSize = l;
		for (Object listener : listListeners.toArray()) {
			if (listener == null) {
				continue;
			}
			try {
				((BurnItemListener) listener).sizeChanged(this);
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	public long getActualSize() {
		return actualSize;
	}

	public int getState() {
		return state;
	}

	public void addListener(BurnItemListener l) {
		if (l == null) {
			return;
		}
		synchronized (listListeners) {
			listListeners.add(l);
		}

		try {
			// Calls back at once with equal old and new state, so a new listener learns the
			// current state without waiting for a change.
			l.stateChanged(this, state, state);
		} catch (Exception e) {
			Debug.out(e);
		}
	}

	public void removeListener(BurnItemListener l) {
		synchronized (listListeners) {
			listListeners.remove(l);
		}
	}

	/**
	 * Does nothing without a transcode file or job; a failed analysis, or a result with no video
	 * stream, takes the item out of its set.
	 */
	private void analyse() {
		if (transcodeFile == null) {
			return;
		}
		TranscodeJob job = transcodeFile.getJob();

		if (job == null) {
			return;
		}

		try {
			BurnGlobals.log("Analyze " + toShortString());
			job.analyseNow(new TranscodeAnalysisListener() {

				public void analysisFailed(TranscodeJob file, TranscodeException error) {
					String name = file.getName();
					BurnGlobals.log("Removing "
							+ BurnGlobals.shortenName(name)
							+ " -- analysis failed");
					getBurnSet().removeItem(BurnItem.this, !loadedFromMap);
				}

				public void analysisComplete(TranscodeJob job,
						TranscodeProviderAnalysis analysis) {
					if (!analysis.foundVideoStream()) {
						String name = job.getName();
						BurnGlobals.log("Removing "
								+ BurnGlobals.shortenName(name)
								+ FileUtil.getExtension(name) + " -- not video");
						getBurnSet().removeItem(BurnItem.this, !loadedFromMap);
					} else {
						long size = job.getTranscodeFile().getEstimatedTranscodeSize();
						// Example: no estimate and a duration of 90500 ms gives 90500 / 1000 = 90
						// (integer division), then 90 * 1048576 = 94371840 bytes.
						if (size <= 0) {
							// fall back to 1 MB per second of duration
							size = job.getTranscodeFile().getDurationMillis() / 1000L * 1024L
									* 1024L;
						}

						setEstimatedSize(size);
						if (!loadedFromMap) {
							burnset.verifyOverburn();
						}
					}
				}
			});
		} catch (TranscodeException e) {
			Debug.out(e);
		}
	}

	public TranscodeJob getJob() {
		return transcodeFile == null ? null : transcodeFile.getJob();

	}

	public void setEstimatedSize(long l) {
		estimatedSize = l;
		for (Object listener : listListeners.toArray()) {
			if (listener == null) {
				continue;
			}
			try {
				((BurnItemListener) listener).sizeChanged(this);
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	public long getEstimatedSize() {
		// 0 in state 5; the measured size in state 3 when known; with no estimate, the actual
		// size, or the source length if that is also 0; otherwise the estimate. E.g. both sizes 0
		// and a 2 GB source report 2 GB.
		if (state == 5) {
			return 0;
		}
		if (state == 3 && actualSize > 0) {
			return actualSize;
		}
		if (estimatedSize == 0) {
			if (actualSize == 0 && sourceFileInfo != null) {
				return sourceFileInfo.getLength();
			}
			return actualSize;
		}
		return estimatedSize;
	}

	public String getUID() {
		return uid;
	}

	public DiskManagerFileInfo getSourceFileInfo() {
		return sourceFileInfo;
	}

	public Object toBencodeObject() {
		Map<String, Object> mapSave = new HashMap<String, Object>();
		mapSave.put(CFG_ACTUALSIZE, actualSize);
		mapSave.put(CFG_ESTSIZE, estimatedSize);
		mapSave.put(CFG_STATE, state);
		mapSave.put(CFG_TITLE, title);
		mapSave.put(CFG_ORIG_FILEHASH, sourceHash);
		if (sourceFileInfo != null) {
			mapSave.put("orig.file.path", sourceFileInfo.getFile(true).toString());
		}
		if (fileTranscoded != null) {
			mapSave.put(CFG_TRANSCODED_FILE, fileTranscoded.getAbsolutePath());
		}
		return mapSave;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TranscodeFile getTranscodeFile() {
		return transcodeFile;
	}

	public void setTranscodeFile(TranscodeFile transcodeFile) {
		// Re-setting the same instance returns early, avoiding a second analysis and repeated
		// state events.
		if (this.transcodeFile == transcodeFile) {
			return;
		}
		this.transcodeFile = transcodeFile;
		if (transcodeFile != null) {
			profileName = transcodeFile.getProfileName();
			try {
				setSourceFileInfo(transcodeFile.getSourceFile());
			} catch (TranscodeException e) {
				Debug.out(e);
			}
			TranscodeJob job = transcodeFile.getJob();
			analyse();
			// A complete file sets state 3 whatever its job says; otherwise the job's state is
			// copied, or 0 when there is no job.
			if (transcodeFile.isComplete()) {
				setState(3);
			} else {
				if (job != null) {
					setState(job.getState());
				} else {
					setState(0);
				}
			}
		}
	}

	public String getProfileName() {
		return profileName;
	}

	/**
	 * Does nothing without a TV encoding. A complete, undeleted file of the set's profile just sets
	 * state 3. Otherwise an existing file with a job for this hash and profile is reused; failing
	 * that, a new job is queued with auto-retry off. If no job results, the state becomes 5.
	 */
	public void createJob() {
		if (burnset.getTVEncoding() == null) {
			return;
		}
		TranscodeJob job = null;
		TranscodeProfile profile = burnset.getProfile();
		if (transcodeFile == null || !transcodeFile.isComplete()
				|| transcodeFile.isDeleted()
				|| (profile != null && !profile.getName().equals(transcodeFile.getProfileName()))) {
			try {
				TranscodeFile file = BurnGlobals.findTranscodeFile(sourceHash,
						burnset.getProfile());
				if (file != null && file.getJob() != null) {
					setTranscodeFile(file);
					setTranscodedFile(file.getTargetFile().getFile(true));
					return;
				}

				// Items restored from a map may have only the hash, so the download is looked up
				// to try to recover the source file before queuing.
				if (sourceHash != null && sourceFileInfo == null) {
					getRelatedDownload(sourceHash);
				}

			} catch (Exception e) {
				Debug.out(e);
			}

			if (sourceFileInfo != null) {
				try {
					job = BurnGlobals.transcodeQueue.add(BurnGlobals.dmr,
							burnset.getProfile(), sourceFileInfo, true);

					if (job != null) {
						job.setEnableAutoRetry(false);
						job.setPreferDirectInput(true);

						setTranscodeFile(job.getTranscodeFile());
					}
				} catch (TranscodeException e) {
					Debug.out(e);
				}
			}
			// A missing source file, a failed add or a null job all end in state 5.
			setState(job == null ? 5 : job.getState());
		} else {
			setState(3);
		}
	}

	public void cancelJob() {
		try {
			if (transcodeFile == null) {
				return;
			}
			TranscodeJob job = transcodeFile.getJob();

			if (job != null) {
				int state = job.getState();

				// Only jobs in state 1 or 2 are stopped; exceptions are logged rather than thrown.
				if (state == 1 || state == 2) {
					BurnGlobals.log("Stop Job for " + toShortString());
					job.stop();
				}
			}
		} catch (Exception e) {
			Debug.out(e);
		}
	}

	public String toShortString() {
		if (title == null) {
			return "null";
		}
		// Longer titles become their first two characters, a colon and the hex hash code, e.g.
		// "Movie" gives "Mo:" plus hex; titles of two characters or fewer are returned unchanged.
		if (title.length() > 2) {
			return title.substring(0, 2) + ":" + Integer.toHexString(title.hashCode());
		}
		return title;
	}
}
