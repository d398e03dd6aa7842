/* Stand-in for the host client (not the real host): a device that takes converted files into its working directory. */
package com.aelitis.azureus.core.devices;

import com.aelitis.azureus.util.MapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.core3.util.FileUtil;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;

public class DeviceMediaRenderer
	extends Device
{
	/** The index of the device's transcode files, kept in its working directory. */
	private static final String INDEX = "transcodes.index";

	private File dir;

	private final List<TranscodeFile> files = new ArrayList<TranscodeFile>();

	private final List<TranscodeTargetListener> listeners = new CopyOnWriteArrayList<TranscodeTargetListener>();

	DeviceMediaRenderer(String name) {
		super(name);
	}

	/**
	 * Finds again the transcode files recorded in the directory's index.
	 */
	public void setWorkingDirectory(File dir) {
		dir.mkdirs();
		synchronized (files) {
			this.dir = dir;
			files.clear();
			List<?> list = MapUtils.getMapList(FileUtil.readResilientFile(new File(dir, INDEX)),
					"files", new ArrayList<Object>());
			for (Object o : list) {
				files.add(new TranscodeFile(this, (Map<?, ?>) o));
			}
		}
	}

	// The stand-in has no device list or copy step, so these settings change nothing.
	public void setAlwaysCacheFiles(boolean always) {
	}

	public void setHidden(boolean hidden) {
	}

	public void setCanCopyToFolder(boolean can) {
	}

	public void setCanRemove(boolean can) {
	}

	public TranscodeFile[] getFiles() {
		synchronized (files) {
			return files.toArray(new TranscodeFile[0]);
		}
	}

	public void addListener(TranscodeTargetListener l) {
		listeners.add(l);
	}

	public void removeListener(TranscodeTargetListener l) {
		listeners.remove(l);
	}

	/**
	 * The transcode file of the source in the profile: the one there is, else a new one whose
	 * target is the source's name with ".mpg" (numbered when taken) in the working directory.
	 */
	TranscodeFile getFile(TranscodeProfile profile, DiskManagerFileInfo source) throws TranscodeException {
		TranscodeFile added;
		synchronized (files) {
			String key = TranscodeFile.sourceKey(source);
			for (TranscodeFile file : files) {
				if (file.sourceKey().equals(key) && file.getProfileName().equals(profile.getName())) {
					return file;
				}
			}
			String name = source.getFile(true).getName();
			int dot = name.lastIndexOf('.');
			String base = dot > 0 ? name.substring(0, dot) : name;
			File target = new File(dir, base + ".mpg");
			for (int i = 1; target.exists() || isTarget(target); i++) {
				target = new File(dir, base + "_" + i + ".mpg");
			}
			added = new TranscodeFile(this, profile.getName(), source, target);
			files.add(added);
			save();
		}
		for (TranscodeTargetListener l : listeners) {
			l.fileAdded(added);
		}
		return added;
	}

	private boolean isTarget(File target) {
		for (TranscodeFile file : files) {
			if (file.target.equals(target)) {
				return true;
			}
		}
		return false;
	}

	void removeFile(TranscodeFile file) {
		synchronized (files) {
			files.remove(file);
			save();
		}
		for (TranscodeTargetListener l : listeners) {
			l.fileRemoved(file);
		}
	}

	void save() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Object> list = new ArrayList<Object>();
		synchronized (files) {
			for (TranscodeFile file : files) {
				list.add(file.toMap());
			}
			map.put("files", list);
			FileUtil.writeResilientFile(new File(dir, INDEX), map);
		}
	}
}
