/* Stand-in for the host client (not the real host): a transcoder (ffmpeg) and its profiles. */
package com.aelitis.azureus.core.devices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class TranscodeProvider
{
	private final Map<String, TranscodeProfile> profiles = new ConcurrentHashMap<String, TranscodeProfile>();

	public int getID() {
		return 1;
	}

	/**
	 * A profile file is properties: name, format (ffmpeg's -target), audio.rate, audio.channels.
	 */
	public TranscodeProfile addProfile(File file) throws TranscodeException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			throw new TranscodeException("Can't read profile " + file, e);
		}
		TranscodeProfile profile = new TranscodeProfile(props.getProperty("name"),
				props.getProperty("format"), props.getProperty("audio.rate"),
				props.getProperty("audio.channels"));
		profiles.put(profile.getName(), profile);
		return profile;
	}

	public TranscodeProfile getProfile(String name) {
		return profiles.get(name);
	}
}
