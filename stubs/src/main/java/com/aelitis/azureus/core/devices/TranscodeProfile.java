/* Stand-in for the host client (not the real host): a conversion profile read from a profile file. */
package com.aelitis.azureus.core.devices;

public class TranscodeProfile
{
	private final String name;

	/** ffmpeg's -target, e.g. ntsc-dvd. */
	final String format;

	final String audioRate;

	final String audioChannels;

	TranscodeProfile(String name, String format, String audioRate, String audioChannels) {
		this.name = name;
		this.format = format;
		this.audioRate = audioRate;
		this.audioChannels = audioChannels;
	}

	public String getName() {
		return name;
	}
}
