/* Stand-in for the host client (not the real host): the converted form of a source file on a device. */
package com.aelitis.azureus.core.devices;

import com.aelitis.azureus.core.download.DiskManagerFileInfoFile;
import com.aelitis.azureus.util.MapUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.gudy.azureus2.core3.util.Base32;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;

import standin.Host;

/**
 * Keeps one converted copy of a download's file for a device. Profile, source hash and index, both
 * paths, completion and duration are written by toMap and read back by the map constructor. After
 * a restart the source is looked up again on first use. probe runs ffprobe once and keeps its
 * answer, and setComplete and delete report back to the device.
 */
public class TranscodeFile
{
	private final DeviceMediaRenderer device;

	private final String profileName;

	/** Base32 of the source's download hash. */
	private final String hash;

	private final int index;

	final File sourcePath;

	final File target;

	private DiskManagerFileInfo source;

	private volatile boolean complete;

	private volatile boolean deleted;

	private volatile long durationMillis;

	/** Whether ffprobe found a video stream; null until it ran. */
	private Boolean video;

	volatile TranscodeJob job;

	TranscodeFile(DeviceMediaRenderer device, String profileName, DiskManagerFileInfo source,
			File target) throws TranscodeException {
		this.device = device;
		this.profileName = profileName;
		this.source = source;
		this.target = target;
		hash = hashOf(source);
		index = source.getIndex();
		sourcePath = source.getFile(true);
	}

	/**
	 * A file found again in the device's index.
	 */
	TranscodeFile(DeviceMediaRenderer device, Map<?, ?> map) {
		this.device = device;
		profileName = MapUtils.getMapString(map, "profile", "");
		hash = MapUtils.getMapString(map, "hash", "");
		index = MapUtils.getMapInt(map, "index", 0);
		sourcePath = new File(MapUtils.getMapString(map, "source", ""));
		target = new File(MapUtils.getMapString(map, "target", ""));
		complete = MapUtils.getMapInt(map, "complete", 0) == 1;
		durationMillis = MapUtils.getMapLong(map, "duration", 0);
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("profile", profileName);
		map.put("hash", hash);
		map.put("index", index);
		map.put("source", sourcePath.getAbsolutePath());
		map.put("target", target.getAbsolutePath());
		map.put("complete", complete ? 1 : 0);
		map.put("duration", durationMillis);
		return map;
	}

	private static String hashOf(DiskManagerFileInfo source) throws TranscodeException {
		try {
			return Base32.encode(source.getDownloadHash());
		} catch (DownloadException e) {
			throw new TranscodeException("No download hash for " + source.getFile(true), e);
		}
	}

	/**
	 * Base32 of the download hash, ":", the file index.
	 */
	static String sourceKey(DiskManagerFileInfo source) throws TranscodeException {
		return hashOf(source) + ":" + source.getIndex();
	}

	String sourceKey() {
		return hash + ":" + index;
	}

	public String getName() {
		return target.getName();
	}

	public String getProfileName() {
		return profileName;
	}

	/**
	 * After a restart: the file of the host's download with that hash, else the file at the
	 * recorded path.
	 */
	public synchronized DiskManagerFileInfo getSourceFile() throws TranscodeException {
		if (source == null) {
			try {
				Download download = Host.getPluginInterface().getDownloadManager().getDownload(
						Base32.decode(hash));
				source = download != null ? download.getDiskManagerFileInfo(index)
						: new DiskManagerFileInfoFile(sourcePath);
			} catch (DownloadException e) {
				throw new TranscodeException("No source for " + getName(), e);
			}
		}
		return source;
	}

	public DiskManagerFileInfo getTargetFile() throws TranscodeException {
		return new DiskManagerFileInfoFile(target);
	}

	public boolean isComplete() {
		return complete;
	}

	void setComplete() {
		complete = true;
		device.save();
	}

	public boolean isDeleted() {
		return deleted;
	}

	public TranscodeJob getJob() {
		return job;
	}

	/**
	 * Drops the file's record (and the converted file, when asked).
	 */
	public void delete(boolean deleteContents) throws TranscodeException {
		if (deleteContents) {
			target.delete();
		}
		deleted = true;
		device.removeFile(this);
	}

	/**
	 * Not known before the conversion.
	 */
	public long getEstimatedTranscodeSize() {
		return 0;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	/**
	 * Runs ffprobe on the source once: whether it has a video stream (cover pictures are not
	 * video), and its duration.
	 */
	synchronized boolean probe() throws TranscodeException {
		if (video != null) {
			return video;
		}
		File file = getSourceFile().getFile(true);
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
					"stream=codec_type:stream_disposition=attached_pic:format=duration", "-of",
					"default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
			boolean found = false;
			String type = null;
			String line;
			String last = null;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				while ((line = in.readLine()) != null) {
					last = line;
					if (line.startsWith("codec_type=")) {
						type = line.substring(11);
					} else if (line.equals("DISPOSITION:attached_pic=0") && "video".equals(type)) {
						found = true;
					} else if (line.startsWith("duration=") && !line.endsWith("N/A")) {
						durationMillis = (long) (Double.parseDouble(line.substring(9)) * 1000);
					}
				}
			}
			if (p.waitFor() != 0) {
				throw new TranscodeException(last == null ? "ffprobe failed on " + file : last);
			}
			video = found;
			return found;
		} catch (IOException | InterruptedException e) {
			throw new TranscodeException("ffprobe failed on " + file, e);
		}
	}
}
