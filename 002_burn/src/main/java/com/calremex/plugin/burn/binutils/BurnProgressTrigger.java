package com.calremex.plugin.burn.binutils;

import com.calremex.plugin.burn.BurnListener;

import java.util.regex.Pattern;

/**
 * Reads the burner's output line by line and reports progress, stages and errors to a
 * BurnListener.
 */
public class BurnProgressTrigger
	implements StreamTrigger
{
	public BurnProgressTrigger(BurnListener l, boolean[] errIsKCQ, Pattern patProgress,
			boolean[] skipErrThrow) {
	}

	public void processLine(String line) {
	}
}
