package com.calremex.plugin.burn.binutils;

import com.calremex.plugin.burn.BurnGlobals;
import com.calremex.plugin.burn.BurnListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the burner's output line by line and reports progress, stages and errors to a
 * BurnListener.
 */
public class BurnProgressTrigger
	implements StreamTrigger
{
	/**
	 * "Current: 0x0011 (DVD-R sequential recording)": group 1 is the profile of the disc.
	 */
	private static final Pattern patProfile = Pattern.compile("^Current: 0x[0-9A-Fa-f]+ \\((.*)\\)");

	/**
	 * "Sense Code: 0x30 Qual 0x05 (cannot write medium - incompatible format) Fru 0x0": group 1
	 * is the text of the error.
	 */
	private static final Pattern patSenseCode = Pattern.compile("^Sense Code: .*?\\((.*)\\)");

	private final BurnListener l;

	private final boolean[] errIsKCQ;

	private final Pattern patProgress;

	private final boolean[] skipErrThrow;

	private boolean writing = false;

	public BurnProgressTrigger(BurnListener l, boolean[] errIsKCQ, Pattern patProgress,
			boolean[] skipErrThrow) {
		this.l = l;
		this.errIsKCQ = errIsKCQ;
		this.patProgress = patProgress;
		this.skipErrThrow = skipErrThrow;
	}

	public void processLine(String line) {
		Matcher matcher = patProgress.matcher(line);
		if (matcher.find()) {
			// The first progress line starts the writing stage. Groups are MB written and MB in
			// total; a track under 1 MB reads "0 of 0" and gives no progress.
			if (!writing) {
				writing = true;
				status("DRStatusStateTrackWrite");
			}
			double total = Double.parseDouble(matcher.group(2));
			if (l != null && total > 0) {
				l.burnProgressUpdate(Double.parseDouble(matcher.group(1)) / total);
			}
			return;
		}

		matcher = patProfile.matcher(line);
		if (matcher.find()) {
			if (l != null) {
				l.burnGotBurnMediaProfile(matcher.group(1));
			}
		} else if (line.startsWith("Sense Key:")) {
			errIsKCQ[0] = true;
		} else if (line.startsWith("Sense Code:")) {
			errIsKCQ[0] = true;
			matcher = patSenseCode.matcher(line);
			if (matcher.find()) {
				status("ErrDesc: " + matcher.group(1));
			}
		} else if (line.contains("This means that we are checking recorded media.")) {
			// the disc already holds data and cannot be written without blanking
			if (l != null) {
				l.burnMediaStateChange(BurnGlobals.MEDIASTATE_DISC_NOT_EMPTY);
			}
		} else if (line.startsWith("Starting to write CD/DVD")) {
			status("DRStatusStatePreparing");
		} else if (line.contains("Operation starts.")) {
			status("DRStatusStateSessionOpen");
		} else if (line.startsWith("Starting new track")) {
			status("DRStatusStateTrackOpen");
		} else if (line.contains("Total bytes read/written:")) {
			status("DRStatusStateTrackClose");
		} else if (line.startsWith("Fixating...")) {
			status("DRStatusStateSessionClose");
		} else if (line.startsWith("Fixating time:")) {
			// The disc is written and closed; a later failure (such as ejecting) is not a failed
			// burn.
			skipErrThrow[0] = true;
			status("DRStatusStateFinishing");
		}
	}

	private void status(String status) {
		if (l != null) {
			l.burnStatusChange(status);
		}
	}
}
