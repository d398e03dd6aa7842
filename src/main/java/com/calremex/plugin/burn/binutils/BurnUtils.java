/*
 * Drives external command-line tools to turn transcoded videos into a DVD: authorDVD builds a menu
 * (SWT drawing of a background and a button overlay, then a p2y, mpeg2enc, mplex and spumux chain)
 * and runs dvdauthor, makeISO packs the result, and checkMedia and burnISO check the disc and
 * write it with cdrecord or hdiutil. Every external program is started through createProcess or
 * added by hand to the shared processes list. Its stdout and stderr are drained by monitorStream
 * threads that log lines, feed StreamTrigger callbacks and collect the last error lines, and it is
 * ended through waitForProcessAndDestroy. killAllProcesses cancels work in progress by destroying
 * everything in that list, including FakeProcess markers that represent menu drawing on the SWT
 * thread. Drive discovery, file-type checks by extension and Windows command quoting complete the
 * helpers.
 */
package com.calremex.plugin.burn.binutils;

import com.aelitis.azureus.ui.swt.utils.ColorCache;
import com.aelitis.azureus.ui.swt.utils.FontUtils;
import com.calremex.plugin.burn.BurnGlobals;
import com.calremex.plugin.burn.BurnItem;
import com.calremex.plugin.burn.BurnListener;
import com.calremex.plugin.burn.BurnSet;
import com.calremex.plugin.burn.BurnUtilsException;
import com.calremex.plugin.burn.BurnUtilsExceptionNoVideos;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.gudy.azureus2.core3.util.AERunnable;
import org.gudy.azureus2.core3.util.AERunnableObject;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.core3.util.Constants;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.FileUtil;
import org.gudy.azureus2.core3.util.SystemTime;
import org.gudy.azureus2.core3.util.UrlUtils;
import org.gudy.azureus2.ui.swt.Utils;
import org.gudy.azureus2.ui.swt.shells.GCStringPrinter;

public class BurnUtils
{
	/**
	 * Set with -Dburn.log.tofile=1; only then does monitorStream copy each logged line into its
	 * per-stream log file as well as to BurnGlobals.log.
	 */
	protected static final boolean LOG_STREAMS_TO_FILE = System.getProperty(
			"burn.log.tofile", "0").equals("1");

	/**
	 * Matched by isVideo with Arrays.binarySearch, so this list, like extAudio and extImage, must
	 * stay in ascending order. Entries are lowercase and without a dot, and lookups compare
	 * exactly, so a new extension must go in at its sorted place.
	 */
	static String[] extVideo = new String[] {
		"asf",
		"asx",
		"avi",
		"flv",
		"lsf",
		"lsx",
		"m4v",
		"mkv",
		"mov",
		"movie",
		"mp2",
		"mp4",		
		"mpa",
		"mpe",
		"mpeg",
		"mpg",
		"mpg4",
		"mpv2",		
		"nsc",
		"qt",
		"ts",
		"vob",
		"wm",
		"wmv",
		"wmx",
		"wvx",
	};
	static String[] extAudio = new String[] {
		"aif",
		"aifc",
		"aiff",
		"au",
		"flac",
		"m3u",
		"m4a",
		"mid",
		"mka",
		"mp3",
		"oga",		
		"ra",			
		"ram",
		"rmi",
		"snd",
		"wav",
		"wax",
		"wma",
	};		
	static String[] extImage = new String[] {
		"bmp",
		"cmx",
		"cod",
		"gif",
		"ico",
		"ief",
		"jfif",
		"jpe",
		"jpeg",
		"jpg",
		"pbm",
		"pgm",
		"pnm",
		"ppm",
		"ras",
		"rgb",
		"tif",
		"tiff",
		"xbm",
		"xpm",
		"xwd",
	};

	
	/**
	 * Registry of every running child process plus FakeProcess markers for SWT work; all access
	 * synchronizes on the list itself. createProcess and burnISO add, waitForProcessAndDestroy and
	 * the menu methods remove, and killAllProcesses destroys and clears, which is how cancelling
	 * reaches work in progress.
	 */
	public static List<Process> processes = new ArrayList<Process>();

	/**
	 * One trigger instance reused by every getDVDDrives_Windows call; each call hands it a fresh
	 * list through setList before running the scan.
	 */
	private static StreamTriggerGetDrives_Win streamTrigger_getDVDDrives_Windows = new StreamTriggerGetDrives_Win();;

	/**
	 * Menu layout computed once in createMenu and read both by the SWT drawing there and by
	 * createMenuImages, so the drawn item text and the subpicture buttons land on the same
	 * positions.
	 */
	public static class cBurnInfo
	{
		BurnSet burnset;

		public int paddingRight; // space after text to margin

		public int paddingMiddle; // space between cols

		public int fontStyle;

		/**
		 * Frame height in pixels, 480 for NTSC or 576 for PAL; the width is fixed at 720 wherever
		 * it is used.
		 */
		public int height;

		/**
		 * Pixel height asked of FontUtils for item text; it also sizes the selection triangles and
		 * the bottom edge of each button.
		 */
		int fontHeight;

		public int startTextX;

		int startTextY;

		int numCols;

		/**
		 * Top of the title band; the set title is printed into the rectangle between this and
		 * endTitleY.
		 */
		int startTitleY;

		public int endTitleY;

		/**
		 * Vertical step between items within a column.
		 */
		int rowHeight;

		BurnItem burnItems[];

		/**
		 * Only when this is set are item titles drawn with a dark shadow underneath.
		 */
		protected boolean doShadow;

		/**
		 * Items in a plain column: the item count divided by numCols, rounded down.
		 */
		int numPerCol;

		/**
		 * Remainder of that division: this many leftmost columns hold one extra item. With 25
		 * items in 3 columns, numPerCol is 8 and numColsWithExtra is 1, giving columns of 9, 8 and
		 * 8.
		 */
		int numColsWithExtra;
	}
	
	/**
	 * Chooses hdiutil over mkisofs for makeISO on OS X; because it is false here, mkisofs is used
	 * on every platform.
	 */
	private static boolean USE_HDIUTIL_FOR_ISO = false;

	/**
	 * Starts a daemon thread that reads the stream byte by byte and splits lines at CR or LF, or
	 * when the 1024-byte buffer fills. Each non-empty line is sent to BurnGlobals.log with the
	 * header prefix unless it contains skipLogOnLinesContaining. Every such line also goes to
	 * streamTrigger and, through findAnError, into lastErrors. The returned thread is what
	 * waitForProcessAndDestroy joins, so callers see all output before the exit code.
	 */
	private static Thread monitorStream(final InputStream stream, final String header,
			final StreamTrigger streamTrigger, final String lastErrors[], final File log, final String skipLogOnLinesContaining) {
		Thread t = new Thread(new Runnable() {
			// Sticky for this stream: once findAnError reports a line it trusts, later generic
			// lines no longer displace the collected errors.
			boolean gotValidErrLine = false;
			
			public void run() {
				FileOutputStream out = null;
				try {
					// A log file that cannot be opened is skipped silently; lines still reach the
					// main log.
					if (log != null && LOG_STREAMS_TO_FILE) {
						out = new FileOutputStream(log);
					}
				} catch (FileNotFoundException e1)
				{
				}
				
				byte[] buf = new byte[1024];
				int bufLen = 0;
				while (true) {
					try {
						// Checking available() before each one-byte read keeps the loop out of a
						// blocking read, so it keeps polling and can notice a closed stream.
						if (stream.available() > 0) {
							int numRead = stream.read(buf, bufLen, 1);
							bufLen += numRead;
							// The byte just read ends the line when it is CR or LF. A CRLF pair
							// yields one line and then a one-byte empty line, which the bufLen > 1
							// check drops.
							if (buf[bufLen - 1] == '\r' || buf[bufLen - 1] == '\n'
									|| bufLen >= buf.length) {
								String s;
								if (bufLen > 1) {
									// The terminating byte is left out. Windows output is decoded
									// with the platform charset; other systems decode it as UTF-8,
									// matching the LANG that createProcessBuilder sets.
									s = Constants.isWindows ? new String(buf, 0, bufLen - 1)
											: new String(buf, 0, bufLen - 1, "utf8");
									if (skipLogOnLinesContaining == null
											|| !s.contains(skipLogOnLinesContaining))
									{
										if (out != null) {
											out.write(s.getBytes());
											out.write('\n');
										}
										BurnGlobals.log(header + s);
									}
									
									if (streamTrigger != null) {
										streamTrigger.processLine(s);
									}
									
									if (lastErrors != null) {
										// The stdout and stderr monitors of one process share
										// lastErrors, so updates hold its lock.
										synchronized (lastErrors) {
											Object[] o = findAnError(lastErrors, s, gotValidErrLine);
											String add = (String) o[0];
											gotValidErrLine  |= ((Boolean) o[1]).equals(Boolean.TRUE);
											// lastErrors works as a short history: a new line is
											// appended at the end after the others shift left,
											// unless it equals the newest entry. With two slots,
											// ["", "a"] plus "b" becomes ["a", "b"], while a
											// second "b" leaves it unchanged.
											if (add != null && add.length() > 0
													&& !add.equals(lastErrors[lastErrors.length - 1])) {
												for (int i = 1; i < lastErrors.length; i++) {
													lastErrors[i - 1] = lastErrors[i];
												}
												lastErrors[lastErrors.length - 1] = add;
											}
										}
									}
								}
								bufLen = 0;
							}
						} else {
							// Idle pause between polls; an exception from available() after the
							// stream is closed ends the loop.
							Thread.sleep(80);
							try {
								if (stream.available() == -1) {
									break;
								}
							} catch (Exception ignore) {
								break;
							}
						}
					} catch (Exception e) {
						// Any read or logging failure, such as one from a closed stream, ends the
						// thread.
						break;
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}, "Stream " + header);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Picks an error message out of one output line and returns {message or null, Boolean whether
	 * the line is trusted}. Lines with a generic marker are trusted on every system. Otherwise
	 * Windows keeps tool lines starting with /usr/bin/ and SCSI sense text, while other systems
	 * keep DR error-status keys or, until a trusted line appears, any line.
	 */
	protected static Object[] findAnError(String[] lastErrors, String s,
			boolean gotValidErrLine) {
		String add = null;

		// For "ERR: disk full" the first colon is at index 3, so the message is "disk full". The
		// first colon in the whole line is used, so a colon before the marker moves the cut there.
		if (s.contains("ERR: ")) {
			int i = s.indexOf(':');
			if (i > 0 && s.length() > i + 2) {
				add = s.substring(i + 2);
			}
		} else if (s.contains("**ERROR: ")) {
			int i = s.indexOf(": ");
			if (i >= 0) {
				add = s.substring(i + 2);
			}
		} else if (s.contains("handle_exceptions: ")) {
			int i = s.indexOf(": ");
			if (i >= 0) {
				add = s.substring(i + 2);
			}
		} else if (s.contains("fatal error -")) {
			int i = s.indexOf(" - ");
			if (i >= 0) {
				add = s.substring(i + 3);
			}
		}
		
		// A line with one of these markers is returned at once and counts as trusted.
		if (add != null) {
			return new Object[] {
				add,
				Boolean.TRUE
			};
		}

		boolean gotNewValidErrLine = false;
		if (Constants.isWindows) {
			// Tool messages carry a path prefix and a colon; warnings, no-error notices and hint
			// lines are passed over.
			if (s.startsWith("/usr/bin/") && !s.contains(" no error")
					&& !s.toLowerCase().contains("warning:")
					&& !s.contains("For possible")) {
				int i = s.indexOf(':');
				if (i > 0 && s.length() > i + 2) {
					if (s.contains("Sorry, no CD")) // Replace everything with "Sorry, no
																					// CD"!
					{
						// This writes straight into the shared array and returns no message, so
						// this text replaces the whole history.
						lastErrors[0] = s.substring(i + 2);
						for (int k = 1; k < lastErrors.length; k++) {
							lastErrors[k] = "";
						}
					} else if (!gotValidErrLine) {
						add = s.substring(i + 2);
					}
				}
			} else if (s.startsWith("Sense Key:")) {
				// For "Sense Key: 0x3 Medium Error, Segment 0" the first space from index 11
				// follows "0x3" and the last comma follows "Error", giving "Medium Error".
				int start = s.indexOf(' ', 11);
				if (start > 0) {
					int end = s.lastIndexOf(',');
					if (end > start) {
						add = s.substring(start + 1, end);
						gotNewValidErrLine = true;
					}
				}
			} else if (s.startsWith("Sense Code:")) {
				// Keeps the text inside the first pair of parentheses, which marks the line as
				// trusted.
				int start = s.indexOf('(');
				if (start > 0) {
					int end = s.indexOf(')', start);
					if (end > 0) {
						add = s.substring(start + 1, end);
						gotNewValidErrLine = true;
					}
				}
			}
		} else {
			// Lines carrying these keys give the text after the first ": " and count as trusted.
			if (s.contains("DRErrorStatusAdditionalSenseStringKey: ")) {
				int i = s.indexOf(": ");
				if (i >= 0) {
					add = s.substring(i + 2);
					gotNewValidErrLine = true;
				}
			} else if (s.contains("DRErrorStatusErrorStringKey: ")) {
				int i = s.indexOf(": ");
				if (i >= 0) {
					add = s.substring(i + 2);
					gotNewValidErrLine = true;
				}
			} else if (!gotValidErrLine) {
				add = s;
			}
		}

		return new Object[] {
			add,
			gotNewValidErrLine
		};
	}

	private static String quoteFile(String s) {
		// Only on Windows, where the arguments pass through cmd, is the path wrapped in double
		// quotes, with embedded quotes doubled. Elsewhere it is passed unquoted.
		return (!Constants.isWindows) ? s
				: ('"' + s.replaceAll("\"", "\"\"") + '"');
	}

	/**
	 * Makes a path fit inside a double-quoted XML attribute in dvdauthor.xml and menu.xml.
	 */
	private static String escapeFile(String s) {
		return UrlUtils.escapeXML(s);
	}

	/**
	 * Waits for a registered process to exit and for its pipes to empty, then destroys it, closes
	 * both pipes and joins the monitor threads. Finally it unregisters the process and returns its
	 * exit code. The process must be in processes on entry; if killAllProcesses has cleared it in
	 * the meantime, the removal fails and a BurnUtilsException reports the cancel. Other failures
	 * are only logged, leaving -1 as the result when waitFor did not finish.
	 */
	public static int waitForProcessAndDestroy(Process process, Thread[] waitForThreads) throws BurnUtilsException {
		int val = -1;
		boolean interrupted = false;
		synchronized (processes) {
			if (!processes.contains(process)) {
				throw new BurnUtilsException("Process not in list", true, true);
			}
		}
		try {
			InputStream is = process.getInputStream();
			InputStream es = process.getErrorStream();
			try {
				val = process.waitFor();
				// Gives the monitor threads time to read what remains; they stop only after these
				// streams are closed below.
				while ((is != null && is.available() > 0) || (es != null && es.available() > 0)) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				interrupted = true;
			}
			
			process.destroy();

			// Closing the pipes after destroy is what makes monitor threads that poll available()
			// leave their loops, so the joins below can return.
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
				}
			}

			if (es != null) {
				try {
					es.close();
				} catch (Throwable e) {
				}
			}

			// After an interrupt the threads are not joined; the method returns without waiting
			// and throws below.
			if (waitForThreads != null && !interrupted)
			{
				for (Thread thread : waitForThreads) {
					if (thread.isAlive()) {
						BurnGlobals.log("Join for Thread " + thread.getName());
						thread.join();
					}
				}
			}
		} catch (Exception e) {
			Debug.out(e);
		}
		synchronized (processes) {
			// A failed removal means killAllProcesses got here first; that cancel becomes an
			// exception instead of a normal exit code.
			if (!processes.remove(process))
				throw new BurnUtilsException("Process already removed." + (interrupted ? "waitForProcessAndDestroy interrupted" : ""), true, true);
		}
		if (interrupted)
		{
			throw new BurnUtilsException("waitForProcessAndDestroy interrupted", true, true);
		}

		return val;
	}

	/**
	 * Starts one tool and logs its command line. It monitors stderr and stdout with the headers
	 * "title] " and "title: " into title_E.log and title_I.log under logDir, and returns the exit
	 * code once both monitors finish. Both monitors share streamTrigger and lastErrors, so callers
	 * read lastErrors only after this returns. Any failure other than a BurnUtilsException is
	 * wrapped with the title as prefix.
	 */
	private static int run(File workingDir, String[] params, String[] extraEnv,
			String title, StreamTrigger streamTrigger, final String lastErrors[], File logDir, String skipLogOnLinesContaining)
			throws BurnUtilsException {

		Process process = null;
		try {
			String log = "exec ";
			for (String string : params) {
				log += string + " ";
			}
			BurnGlobals.log(log);
			process = BurnUtils.createProcess(workingDir, params, extraEnv);

			// With a null logDir the log files resolve against the current directory; they are
			// written only when LOG_STREAMS_TO_FILE is set.
			Thread t1 = BurnUtils.monitorStream(process.getErrorStream(), title
					+ "] ", streamTrigger, lastErrors, new File(logDir,
							title + "_E.log"), skipLogOnLinesContaining);
			Thread t2 = BurnUtils.monitorStream(process.getInputStream(), title
					+ ": ", streamTrigger, lastErrors, new File(logDir, title
							+ "_I.log"), skipLogOnLinesContaining);
			int exitCode = waitForProcessAndDestroy(process, new Thread[]{ t1, t2 });
			
			BurnGlobals.log("Exit code " + exitCode + " (0x" + Integer.toHexString(exitCode) + ") for " + log);

			return exitCode;
		} catch (BurnUtilsException bue) {
			throw bue;
		} catch (Exception e) {
			throw new BurnUtilsException(title + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Turns the set's finished items into a DVD-Video folder: it keeps the items that fit, creates
	 * the menu, writes dvdauthor.xml and runs dvdauthor into workingDir/iso. Returns that folder's
	 * name relative to workingDir, which is what makeISO expects as relativeIsoDir.
	 */
	public static String authorDVD(BurnSet burnset, File workingDir) 
	throws BurnUtilsException {

		boolean isNTSC = burnset.getTVEncoding().equals(BurnGlobals.TV_ENCODING_NTSC);

		File isoDir = new File(workingDir, "iso");
		isoDir.mkdirs();

		BurnItem[] burnItems = burnset.getItems();

		// trim burnItems array if the items don't all fit on one DVD
		{
			long totalSize = 0;
			ArrayList<BurnItem> list = new ArrayList<BurnItem>();
			// Only items in state 3 whose transcoded file exists are counted. An item that would
			// bring the total to or past DVD_VIDEO_CAPACITY is skipped, but later smaller ones may
			// still fit: with room for 10 and sizes 6, 5 and 3, the 6 and the 3 are kept.
			for (BurnItem burnItem : burnItems) {
				if (burnItem.getState() == 3
						&& burnItem.getTranscodedFile() != null 
						&& burnItem.getTranscodedFile().exists()) {
					long size = burnItem.getTranscodedFile().length();
					if (totalSize + size < BurnGlobals.DVD_VIDEO_CAPACITY) {
						totalSize += size;
						list.add(burnItem);

						if (list.size() == 36) {
							// can't fit more than 36 on a screen
							break;
						}
					} else {
						BurnGlobals.log(burnItem.toShortString()
								+ " was too big to fit on the DVD");
					}
				}
			}
			burnItems = list.toArray(new BurnItem[0]);
		}

		// A distinct exception subtype marks a selection with nothing left to burn.
		if (burnItems.length == 0) {
			throw new BurnUtilsExceptionNoVideos("No videos to burn");
		}

		// The background file is chosen by TV standard from the asset folder. A null result means
		// killAllProcesses cancelled the menu work.
		File menuFile = createMenu(new File(BurnGlobals.assetDir, "bg-"
				+ (isNTSC ? "ntsc" : "pal") + ".png"), workingDir, burnset,
				burnItems, isNTSC, true);

		if (menuFile == null) {
			throw new BurnUtilsException("DVD Menu creation failed", true, true);
		}

		File xmlFile = new File(workingDir, "dvdauthor.xml");

		StringBuffer xml = new StringBuffer();
		xml.append("<dvdauthor>\n");
		xml.append("\t<vmgm>\n");
		xml.append("\t\t<menus>\n");
		// The first-play menu shows pre.mpg once and then jumps to the titleset menu.
		xml.append("\t\t\t<pgc entry=\"title\">\n");
		xml.append("\t\t\t\t<vob file=\""
				+ escapeFile(new File(workingDir, "pre.mpg").getAbsolutePath())
				+ "\" />\n");
		xml.append("\t\t\t\t<post>jump titleset 1 menu;</post>\n");
		xml.append("\t\t\t</pgc>\n");
		xml.append("\t\t</menus>\n");
		xml.append("\t</vmgm>\n");

		xml.append("\t<titleset>\n");
		xml.append("\t\t<menus>\n");
		xml.append("\t\t\t<pgc entry=\"root\">\n");
		// Every item left after filtering passes this check, so there is one button per item, in
		// the same order as the buttons createMenuImages writes into menu.xml; button i + 1 jumps
		// to chapter i + 1.
		for (int i = 0; i < burnItems.length; i++) {
			BurnItem item = burnItems[i];
			if (item.getState() == 3
					&& item.getTranscodedFile() != null) {
				xml
				.append("\t\t\t\t<button> jump title 1 chapter " + (i + 1) + ";</button>\n");
			}
		}
		// The menu still frame plays with an infinite pause until a button is chosen.
		xml.append("\t\t\t<vob file=\"" + escapeFile(menuFile.getAbsolutePath())
				+ "\" pause=\"inf\"/>\n");
		xml.append("\t\t\t</pgc>\n");
		xml.append("\t\t</menus>\n");

		xml.append("\t\t<titles>\n");
		xml
		.append("\t\t\t<video format=\"" + (isNTSC ? "ntsc" : "pal") + "\" aspect=\"16:9\" />\n");
		xml.append("\t\t\t<pgc>\n");
		// All items form a single title, and chapters="0" puts a chapter at the start of each
		// file, so chapter n is item n. After the last item the menu is shown again.
		for (int i = 0; i < burnItems.length; i++) {
			BurnItem item = burnItems[i];
			if (item.getState() == 3
					&& item.getTranscodedFile() != null) {
				xml
				.append("\t\t\t\t<vob file=\""
						+ escapeFile(item.getTranscodedFile().getAbsolutePath())
						+ "\" chapters=\"0\"/>\n");
			}
		}
		xml.append("\t\t\t\t<post>call menu;</post>\n");
		xml.append("\t\t\t</pgc>\n");
		xml.append("\t\t</titles>\n");
		xml.append("\t</titleset>\n");
		xml.append("</dvdauthor>\n");

		try {
			FileUtil.writeBytesAsFile(xmlFile.getAbsolutePath(), xml.toString().getBytes("utf8"));
		} catch (Exception e1) {
			throw new BurnUtilsException("DVD Menu Structure Creation Failed", e1);
		}
		// Waits until the XML can be read before dvdauthor opens it.
		BurnUtils.waitForReadability(xmlFile);

		// Relative names work because dvdauthor runs with workingDir as its directory.
		String sOutputDir = BurnUtils.quoteFile(isoDir.getName());

		String video_format = isNTSC ? "ntsc" : "pal";

		String[] params;
		// On OS X the TV standard is also passed with -v; elsewhere only the VIDEO_FORMAT
		// environment variable set below carries it.
		if (Constants.isOSX) {
			params = new String[] {
				BurnUtils.getBinary("dvdauthor"),
				"-o",
				sOutputDir,
				"-x",
				BurnUtils.quoteFile(xmlFile.getName()),
				"-v",
				video_format
			};
		} else {
			params = new String[] {
				BurnUtils.getBinary("dvdauthor070"),
				"-o",
				sOutputDir,
				"-x",
				BurnUtils.quoteFile(xmlFile.getName()),
			};
		}

		// Two slots keep the last two distinct error lines.
		String[] lastErrors = new String[] { "", "" };
		// Lines containing "STAT: fixing" are not copied to the log.
		int returnVal = run(workingDir, params,
				new String[] { "VIDEO_FORMAT", video_format }, "dvdauthor", null,
				lastErrors, workingDir, "STAT: fixing");

		if (returnVal != 0) {
			final String NOSPACE1 = "Error writing data";
			final String NOSPACE2 = "No space left";

			// Out-of-space text in either slot is reported with a localised message instead of the
			// raw tool error.
			if (lastErrors[0].contains(NOSPACE1) || lastErrors[1].contains(NOSPACE1)
					|| lastErrors[0].contains(NOSPACE2) || lastErrors[1].contains(NOSPACE2)) {
				throw new BurnUtilsException(BurnGlobals.i18n.getLocalisedMessageText("burn.error.notenoughspace.simple"), false, false);
			}
			throw new BurnUtilsException("DVD Authoring failed with Error " + returnVal + ";"
					+ " " + lastErrors[0] + "; " + lastErrors[1], true, true);
		}

		// Waits for every file under iso, recursively, to become readable.
		BurnUtils.waitForReadability(isoDir);
		
		return isoDir.getName();
	}

	/**
	 * Lays out the menu and draws the background with the set title and numbered item titles on
	 * the SWT thread. It then encodes pre.mpg and menu.mpg and passes menu.mpg to createMenuImages
	 * for the buttons. On a timeout or failure it calls itself once more with retry false. It
	 * returns null if killAllProcesses cancels it.
	 */
	private static File createMenu(File bg, final File destDir,
			BurnSet burnset, BurnItem[] burnItems, boolean isNTSC, boolean retry)
	throws BurnUtilsException {

		BurnGlobals.log("Start create Menu; retry=" + retry);
		final boolean isThisThreadSWT = Utils.isThisThreadSWT();
		if (isThisThreadSWT) {
			BurnGlobals.log("Create Menu called on SWT Thread! "
					+ Debug.getCompressedStackTrace());
		}

		final cBurnInfo burnInfo = new cBurnInfo();
		burnInfo.burnset = burnset;
		burnInfo.burnItems = burnItems;
		burnInfo.fontStyle = SWT.NONE;
		burnInfo.startTitleY = 100;
		burnInfo.endTitleY = 130;
		burnInfo.startTextY = 200;
		burnInfo.startTextX = 120;
		burnInfo.paddingRight = 115;
		burnInfo.paddingMiddle = 30;
		
		burnInfo.height = isNTSC ? 480 : 576;
		// Up to 10 items per column and at most 3 columns; with authorDVD's limit of 36 items that
		// means up to 12 rows.
		burnInfo.numCols = ((burnItems.length - 1) / 10) + 1;
		if (burnInfo.numCols > 3) {
			burnInfo.numCols = 3;
		}

		int newHeight = ((burnInfo.height - burnInfo.startTextY - 90)
				* burnInfo.numCols) / burnItems.length;

		// For 25 NTSC items: numCols is 3 and newHeight = (480 - 200 - 90) * 3 / 25 = 22. That
		// makes rowHeight 22 and fontHeight 11, which is at most 12 and so becomes 22 - 4 = 18.
		// With 5 items newHeight is 190, and the defaults 36 and 20 apply.
		if (newHeight >= 36) {
			burnInfo.fontHeight = 20;
			burnInfo.rowHeight = 36;
		} else {
			burnInfo.rowHeight = newHeight;
			burnInfo.fontHeight = newHeight / 2;
			if (burnInfo.fontHeight <= 12) {
				burnInfo.fontHeight = newHeight - 4;
			}
		}

		final cBurnInfo burnInfo1 = burnInfo;

		burnInfo.numPerCol = burnItems.length / burnInfo.numCols;
		burnInfo.numColsWithExtra = burnItems.length % burnInfo.numCols;
		
		// Represents the SWT work in processes so killAllProcesses can flag it as cancelled; both
		// the runnable and the code after the wait check isDestroyed.
		final FakeProcess process = new FakeProcess();
		synchronized (BurnUtils.processes) {
			BurnUtils.processes.add(process);
		}
		final File[] fileBGOutput = new File[1];
		// Released forever when the runnable ends for any reason. Releasing it after a timeout as
		// well makes a runnable that starts late return at once.
		final AESemaphore[] sem = new AESemaphore[] { new AESemaphore("Create DVD Menu SWT") };
		final boolean[] started = new boolean[1];
		Utils.execSWTThread(new AERunnable() {
			public void runSupport() {
				try {
					if (process.isDestroyed() || sem[0].isReleasedForever()) {
						return;
					}
					started[0] = true;

					BurnGlobals.log("Start SWT DVD Menu Creator");

					ImageLoader imageLoader = new ImageLoader();
					ImageData[] imageDatas = imageLoader.load(bg.getAbsolutePath());

					// Without image data the runnable returns early, leaving fileBGOutput empty,
					// which the caller treats as a failure.
					if (imageDatas == null) {
						BurnGlobals.log("null imageDatas for " + bg.getAbsolutePath());
						return;
					}

					Display display = Display.getCurrent();

					Image image = new Image(display, imageDatas[0]);
					GC gc = new GC(image);
					gc.setAdvanced(true);

					Font fontBase = new Font(display, "Verdana", 18, SWT.NORMAL);
					// The item font is scaled to fontHeight pixels and the title font to 20.
					Font fontBig = FontUtils.getFontWithHeight(fontBase, gc, burnInfo1.fontHeight, burnInfo1.fontStyle);
					Font fontHeader = FontUtils.getFontWithHeight(fontBase, gc, 20, SWT.NORMAL);

					// draw title
					gc.setFont(fontHeader);
					gc.setForeground(ColorCache.getColor(display, "#4f89ff"));
					// The title box starts at x 130 and is 590 - paddingRight = 475 pixels wide.
					GCStringPrinter.printString(gc, burnset.getTitle(),
							new Rectangle(130, burnInfo1.startTitleY, 590 - burnInfo1.paddingRight,
									burnInfo1.endTitleY - burnInfo1.startTitleY), false, true, 0);

					// Clearing the font before disposing it keeps the GC from holding a disposed
					// font.
					gc.setFont(null);
					fontHeader.dispose();
					gc.setFont(fontBig);

					int yPos = burnInfo1.startTextY;
					int xPos = burnInfo1.startTextX;
					int colNo = 0;
					int thisColCount = 0;
					
					// Text width per column: 720 - 120 - 115 = 485, less 30 for each gap between
					// columns, split evenly; three columns give (485 - 60) / 3 = 141.
					int widthNoPadding = 720 - burnInfo1.startTextX - burnInfo1.paddingRight;
					if(burnInfo1.numCols > 1){
						widthNoPadding -= burnInfo1.paddingMiddle * (burnInfo1.numCols-1);
					}
					final int textWidth = widthNoPadding / burnInfo1.numCols;

					for (int i = 0; i < burnInfo1.burnItems.length; i++) {
						BurnItem item = burnInfo1.burnItems[i];
						String title = (i + 1) + ". " + item.getTitle();

						if (burnInfo1.doShadow) {
							gc.setForeground(ColorCache.getColor(display, 0, 0, 0));
							gc.setAlpha(80);
							for (int x = -2; x <= 2; x++) {
								for (int y = -2; y <= 2; y++) {
									Rectangle clip = new Rectangle(xPos + x, yPos + y,
											textWidth + x, burnInfo1.rowHeight);

									GCStringPrinter.printString(gc, title, clip, false, true,
											0);
								}
							}
						}

						gc.setForeground(ColorCache.getColor(display, "#b5ccff"));
						gc.setAlpha(255);
						Rectangle clip = new Rectangle(xPos, yPos,
								textWidth, burnInfo1.rowHeight);
						GCStringPrinter.printString(gc, title, clip, false, true, 128);

						thisColCount ++;
						// Columns fill from top to bottom, and the first numColsWithExtra columns
						// take one more item. When a column is full, x moves by the column width
						// plus a gap and y returns to the top.
						if(thisColCount >= burnInfo1.numPerCol + (colNo < burnInfo1.numColsWithExtra ? 1 : 0)){
							thisColCount = 0;
							colNo ++;
							xPos += textWidth;
							if(colNo<burnInfo1.numCols){
								xPos += burnInfo1.paddingMiddle;
							}
							yPos = burnInfo1.startTextY;
						}
						else{
							yPos += burnInfo1.rowHeight;
						}
					}

					gc.dispose();
					fontBig.dispose();
					fontBase.dispose();

					BurnGlobals.log("Almost complete SWT DVD Menu Creator");
					
					imageLoader.data = new ImageData[] { image.getImageData() };
					File outFile = new File(destDir, "BG_final.png");
					// BG_final.png in destDir becomes the input for the menu encoding.
					imageLoader.save(outFile.getAbsolutePath(), SWT.IMAGE_PNG);
					image.dispose();

					fileBGOutput[0] = outFile;
				} catch (Exception e) {
					if (!process.isDestroyed()) {
						BurnGlobals.log("Menu Background Error: " + e.toString());
						BurnGlobals.log(Debug.getStackTrace(e));
					}
				} finally
				{
					sem[0].releaseForever();
				}
			}
		});

		// Waits up to 90 seconds; if drawing has started by then, it allows 60 more.
		boolean ok = sem[0].reserve(90000);
		if (!ok && started[0]) {
			ok = sem[0].reserve(60000);
		}
		synchronized (processes) {
			processes.remove(process);
		}
		// Cancelled by killAllProcesses: there is no retry and no exception, and the caller gets
		// null.
		if (process.isDestroyed()) {
			return null;
		}

		// No image was written, either because the wait timed out or because drawing failed. Each
		// case gets one retry before its own exception.
		if (fileBGOutput[0] == null) {
			if (!ok) {
				sem[0].releaseForever();
				if (retry) {
					return createMenu(bg, destDir, burnset, burnItems, isNTSC, false);
				}
				throw new BurnUtilsException("Creating menu background timed out", true, true);
			}
			if (retry) {
				return createMenu(bg, destDir, burnset, burnItems, isNTSC, false);
			}
			throw new BurnUtilsException("Creating menu background failed", true, true);
		}

		try {
			// pre
			createMenuMPG(new File(BurnGlobals.assetDir, "pre-"
					+ (isNTSC ? "ntsc" : "pal") + ".png"), 1, isNTSC, destDir, "pre.mpg");

			// The pre screen is one frame. The menu background is 1000 frames, about 33 seconds at
			// 29.97 fps or 40 at 25, giving the still video that the subpicture overlay is muxed
			// onto.
			File fileMPG = createMenuMPG(fileBGOutput[0], 1000, isNTSC, destDir, "menu.mpg");

			// The result of createMenuImages, menu-final.mpg with buttons, is the menu file that
			// authorDVD puts in the XML.
			return createMenuImages(fileMPG, destDir, burnInfo);
		} catch (BurnUtilsException bue) {
			if (retry) {
				return createMenu(bg, destDir, burnset, burnItems, isNTSC, false);
			}
			throw bue;
		} catch (Exception e) {
			if (retry) {
				return createMenu(bg, destDir, burnset, burnItems, isNTSC, false);
			}
			throw new BurnUtilsException("Create Menu: " + e.toString(), e);
		}
	}

	private static void waitForReadability(File file) throws BurnUtilsException {
		// The files sometime aren't finished writing by the process that created
		// them. 
		// Wait until the file can be read.
		if (!file.exists()) {
			BurnGlobals.log("Warning: " + file.toString() + " does not exist.");
		}
		// Directories are handled recursively: each entry is waited for before the directory
		// itself. A missing file is only logged as a warning and is then waited on like any other.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				BurnUtils.waitForReadability(f);
			}
		}
		BurnGlobals.log("waitForRedability on '" + file.toString()
				+ "'. Size " + file.length());
		if (file.canRead()) {
			BurnGlobals.log("-> Immediately available for reading.");
			return;
		}
		int numMS = 0;
		// 200 steps of 100 ms give the 20-second limit. A timeout is only logged and the caller
		// carries on, while an interrupt aborts with an exception.
		int waitTimeSegments = 100;
		int countDown = 20000 / waitTimeSegments; // max wait 20 seconds
		do {
			try {
				Thread.sleep(waitTimeSegments);
				numMS += waitTimeSegments;
			} catch (InterruptedException e) {
				throw new BurnUtilsException("waitForReadability interrupted", true, true);
			}
		} while (!file.canRead() && --countDown > 0);
		if (countDown <= 0) {
			BurnGlobals.log("-> timeout while waiting");
		} else {
			BurnGlobals.log("-> took " + numMS + "ms");
		}
	}

	/**
	 * Encodes one PNG into an MPEG menu clip of numFrames frames. p2y turns the image into a raw
	 * frame stream, a copy thread pipes that into mpeg2enc to write menu.m2v, and mplex muxes it
	 * with a silent audio track into destName in destDir. Exit codes of the first two tools are
	 * only logged; success is judged by menu.m2v existing and by mplex's exit code.
	 */
	private static File createMenuMPG(File fileBGOutput, int numFrames,
			boolean isNTSC, final File destDir, String destName) throws BurnUtilsException {
		
		// p2y runs in the PNG's own folder, so only the file name is passed; for the pre screen
		// that folder is the asset folder.
		String sBGFile = BurnUtils.quoteFile(fileBGOutput.getName());

		String[] params = new String[] {
				BurnUtils.getBinary("p2y"),
				"-n",
				numFrames + "",
				"-I",
				"p",
				"-L",
				"0",
				"-f",
				(isNTSC) ? "29.97" : "25",
				"-j",
				sBGFile,
			};

		try {
			String log = "exec ";
			for (String string : params) {
				log += string + " ";
			}
			BurnGlobals.log(log);
			Process processToYUV = createProcess(fileBGOutput.getParentFile(),
					params, null);
			Thread tY1 = monitorStream(processToYUV.getErrorStream(), "p2y: ", null,
					null, new File(destDir, "png2yuv_e.log"), null);

			final InputStream stream = processToYUV.getInputStream();

			// Any leftover menu.m2v is deleted first, so its existence afterwards shows that this
			// run produced it.
			File fileM2V = deleteExistingFile(new File(destDir, "menu.m2v"));

			String sOutfile = quoteFile(fileM2V.getName());

			// -n selects the NTSC or PAL norm to match the frame rate given to p2y.
			String[] paramsMPEG2ENC = new String[] {
				getBinary("mpeg2enc"),
				"-a",
				"2",
				"-n",
				(isNTSC) ? "n" : "p",
				"-f",
				"8",
				"-v",
				"0",
				"-b",
				"5000",
				"-q",
				"1",
				"-Q",
				"4",
				"-N",
				"2",

				"-o",
				sOutfile, };

			log = "exec ";
			for (String string : paramsMPEG2ENC) {
				log += string + " ";
			}
			BurnGlobals.log(log);

			Process processToM2V = createProcess(destDir, paramsMPEG2ENC, null);
			final OutputStream os = processToM2V.getOutputStream();

			Thread tM1 = monitorStream(processToM2V.getErrorStream(), "ERR: ", null,
					null, new File(destDir, "mpeg2enc_e.log"), null);
			Thread tM2 = monitorStream(processToM2V.getInputStream(), "INP: ", null,
					null, new File(destDir, "mpeg2enc_i.log"), null);

			// Copies p2y's stdout into mpeg2enc's stdin in chunks of up to 32767 bytes, logging
			// the running total every 100 idle polls, about every two seconds.
			Thread tY2 = new Thread(new Runnable() {
				byte[] buff = new byte[32767];

				public void run() {
					long total = 0;
					int cycles = 0;
					while (true) {
						try {
							if (stream.available() > 0) {
								int numRead = stream.read(buff);
								if (numRead > 0)
								{
									os.write(buff, 0, numRead);
								}
								total += numRead;
							} else {
								cycles++;
								if(cycles % 100 == 0){
									BurnGlobals.log("Wrote " + total + " from p2y to mpegenc");
								}
								Thread.sleep(20);
								try {
									if (stream.available() == -1) {
										break;
									}
								} catch (Exception ignore) {
									break;
								}
							}
						} catch (Exception e) {
							BurnGlobals.log("aborted writing stream " + e.toString());
							try {
								os.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							break;
						}
					}
					BurnGlobals.log("Wrote " + total + " to mpegenc");
				}
			}, "Write to mpegenc");
			tY2.setDaemon(true);
			tY2.start();

			// Joining the copy thread here means all of p2y's output has been passed on before
			// mpeg2enc's input is closed.
			int exitCode = waitForProcessAndDestroy(processToYUV, new Thread[]{ tY1, tY2 });
			if (exitCode != 0) {
				BurnGlobals.log("processToYUV: Exit Code " + exitCode
						+ " (0x" + Integer.toHexString(exitCode) + ")");
			}

			try {
				// Closing stdin gives mpeg2enc the end of its input; without it mpeg2enc would
				// keep waiting and the wait below would not return.
				os.close();
			} catch (Exception ignore) {
			}

			exitCode = waitForProcessAndDestroy(processToM2V, new Thread[]{ tM1, tM2 });
			if (exitCode != 0) {
				BurnGlobals.log("processToM2V: Exit Code " + exitCode
						+ " (0x" + Integer.toHexString(exitCode) + ")");
			}

			if (!fileM2V.exists()) {
				throw new BurnUtilsException("Create Menu; M2V creation failed", true, true);
			}

			waitForReadability(fileM2V);
			File fileMPG = deleteExistingFile(new File(destDir, destName));

			File fileSilence = new File(destDir, "silence.mp2");
			// silence.mp2 is copied next to the video so that mplex, running in destDir, can use
			// bare names.
			FileUtil.copyFile(new File(BurnGlobals.assetDir, "silence.mp2"),
					fileSilence);

			String[] paramsMPLEX = new String[] {
				getBinary("mplex"),
				"-f",
				"8",
				"-o",
				quoteFile(fileMPG.getName()),

				quoteFile(fileM2V.getName()),

				quoteFile(fileSilence.getName()),
			};
			String[] lastErrors = new String[] { "", "" };

			int err;

			err = run(destDir, paramsMPLEX, null, "mplex", null, lastErrors, destDir,
					null);

			if (err != 0) {
				throw new BurnUtilsException("Create Menu: Error #" + err + "(0x"
						+ Integer.toHexString(err) + "); " + lastErrors[0] + "; "
						+ lastErrors[1], true, true);
			}
			waitForReadability(fileMPG);
			return fileMPG;
		} catch (BurnUtilsException bue) {
			throw bue;
		} catch (Exception e) {
			throw new BurnUtilsException("Create Menu: " + e.toString(), e);
		}
	}

	/**
	 * Resolves a bundled tool in BurnGlobals.burnDir, adding .exe on Windows: "mkisofs" becomes
	 * burnDir/mkisofs.exe there and burnDir/mkisofs elsewhere.
	 */
	private static String getBinary(String baseName) {
		return Constants.isWindows ? new File(BurnGlobals.burnDir, baseName
				+ ".exe").toString() : new File(BurnGlobals.burnDir, baseName).toString();
	}

	/**
	 * Draws the button overlay on the SWT thread, with a triangle marker before each item and one
	 * button rectangle per item in menu.xml. It then runs spumux on menu.xml, feeding fileMenu on
	 * stdin and writing its stdout to menu-final.mpg, which it returns. Item positions repeat
	 * createMenu's column walk so the buttons cover the text drawn there. Returns null when
	 * cancelled through its FakeProcess.
	 */
	private static File createMenuImages(File fileMenu, final File destDir, final cBurnInfo burnInfo)
			throws BurnUtilsException {
		final StringBuffer xml = new StringBuffer();

		final FakeProcess process = new FakeProcess();
		synchronized (processes) {
			processes.add(process);
		}
		// Waits up to 50 seconds for the SWT thread; a null result is treated as a timeout.
		Object done = Utils.execSWTThreadWithObject("DVD Menu Creator", new AERunnableObject() {
			public Object runSupport() {
				if (process.isDestroyed()) {
					return null;
				}
				try {
					Display display = Display.getCurrent();

					xml.append("<subpictures>\n\t<stream>\n");
					xml.append("\t\t<spu " + "force=\"yes\" start=\"00:00:00.00\" " + "select=\"" + escapeFile(new File(destDir, "MenuSelect.png").getAbsolutePath())
							+ "\" " + "highlight=\"" + escapeFile(new File(destDir, "MenuHilight.png").getAbsolutePath()) + "\">\n");

					Color fg1 = ColorCache.getColor(display, "#2b6ef7");
          Color fg2 = display.getSystemColor(SWT.COLOR_GREEN);
          Color trans = display.getSystemColor(SWT.COLOR_CYAN);
          Color darkGray = display.getSystemColor(SWT.COLOR_DARK_GRAY);
          
					// Four-colour, 2-bit palette: index 0, cyan, is the transparent background and
					// index 3 is the marker colour.
					PaletteData palette = new PaletteData(new RGB[] {
          		trans.getRGB(),
          		darkGray.getRGB(),
          		fg2.getRGB(),
          		fg1.getRGB()
          	});
					ImageData id = new ImageData(720, burnInfo.height, 2, palette);

					// palette index 0 (trans) is the transparent colour
					id.transparentPixel = 0;
					Image imgMenuNormal = new Image(display, id);

					GC gc = new GC(imgMenuNormal);

					gc.setBackground(trans);
					gc.fillRectangle(0, 0, 720, burnInfo.height);
					gc.dispose();

					// write the empty "normal" image to disk

					ImageLoader imageLoader = new ImageLoader();
					// MenuNormal.png is saved while still fully transparent, so the unselected
					// state shows no markers.
					imageLoader.data = new ImageData[] { imgMenuNormal.getImageData() };
					imageLoader.save(new File(destDir, "MenuNormal.png").getAbsolutePath(),
							SWT.IMAGE_PNG);

					gc = new GC(imgMenuNormal);
					// Anti-aliasing is off so drawn pixels keep exact palette colours.
					gc.setTextAntialias(SWT.OFF);
					gc.setAntialias(SWT.OFF);

					gc.setBackground(trans);
					gc.fillRectangle(0, 0, 720, burnInfo.height);

					int yPos = burnInfo.startTextY;
					// Buttons start 25 pixels left of the text to take in the triangle marker and
					// are 50 pixels wider than the text column. The column step below subtracts
					// those 50 again, so x advances exactly as in createMenu.
					int xPos = burnInfo.startTextX - 25;
					int colNo = 0;
					int thisColCount = 0;
					
					int widthNoPadding = 720 - burnInfo.startTextX - burnInfo.paddingRight;
					if(burnInfo.numCols > 1){
						widthNoPadding -= burnInfo.paddingMiddle * (burnInfo.numCols-1);
					}
					int textWidth = widthNoPadding / burnInfo.numCols;
					textWidth += 50;
					
					// Triangle size: fontHeight 20 gives height 20, margin 20 / 5 = 4 and a final
					// height of 12. An odd height is first made even.
					int triangleHeight = (burnInfo.fontHeight%2 == 0) ? burnInfo.fontHeight : (burnInfo.fontHeight-1); // even so below is easy
					int triangleBuffer = triangleHeight/5;
					triangleHeight -= triangleBuffer*2;
					for (int i = 0; i < burnInfo.burnItems.length; i++) {
						gc.setForeground(fg1);
						gc.setBackground(fg1);

						// With xPos 95 and height 12, the triangle points right, with x from 104
						// to 110 and y from yPos + 6 to yPos + 18.
						int triangleXPos = xPos +25 -(triangleHeight + triangleBuffer);

						int arr[] = new int[] {
							triangleXPos,
							2 + yPos + triangleBuffer,
							triangleXPos + triangleHeight / 2,
							2 + yPos + triangleHeight / 2 + triangleBuffer,
							triangleXPos,
							2 + yPos + triangleHeight + triangleBuffer
						};
						gc.fillPolygon(arr);

						// Button corners are rounded down by makeEven. For the first item with one
						// column and fontHeight 20: x0 = makeEven(93) = 92, y0 = 200, x1 =
						// makeEven(95 + 535) = 628, y1 = makeEven(221) = 220. Up and down wrap, so
						// button 1 goes up to the last button and the last goes down to 1.
						xml.append("\t\t\t\t<button name=\"" + (i + 1) + "\" x0=\""
								+ BurnUtils.makeEven(xPos - 2) + "\" y0=\"" + BurnUtils.makeEven(yPos)
								+ "\" x1=\"" + BurnUtils.makeEven(xPos + textWidth)
								+ "\" y1=\"" + BurnUtils.makeEven(yPos + burnInfo.fontHeight + 1) + "\""
								+ " up=\"" + ((i == 0) ? burnInfo.burnItems.length : i) + "\""
								+ " down=\"" + ((i == burnInfo.burnItems.length - 1) ? 1 : (i + 2)) + "\"");
						if(burnInfo.numCols > 1){
							// The right neighbour is the same row in the next column. With 25
							// items in columns of 9, 8 and 8, index 0 gets 0 + 8 + 1 = 9, which is
							// button 10. Indices past the end get no right link.
							int right = i + burnInfo.numPerCol;
							if(colNo < burnInfo.numColsWithExtra){
								right ++;
							}
							if(right < burnInfo.burnItems.length){
								xml.append(" right=\"" + (right+1) + "\"");
							}
							// Left neighbour: for index 9 in column 1, 9 - 8 = 1, and because
							// column 0 has the extra item it drops to 0, which is button 1. In
							// column 0, colNo - 1 is -1, the result goes negative and no left link
							// is written.
							int left = i - burnInfo.numPerCol;
							if(colNo - 1 < burnInfo.numColsWithExtra){
								left --;
							}
							if (left >= 0) {
								xml.append(" left=\"" + (left + 1) + "\"");
							}
						}
						xml.append("/>\n");

						thisColCount ++;
						if (thisColCount >= burnInfo.numPerCol + (colNo < burnInfo.numColsWithExtra ? 1 : 0)) {
							thisColCount = 0;
							colNo ++;
							xPos += textWidth-50;
							if (colNo < burnInfo.numCols) {
								xPos += burnInfo.paddingMiddle;
							}
							yPos = burnInfo.startTextY;
						} else {
							yPos += burnInfo.rowHeight;
						}
					}

					gc.dispose();

					imageLoader = new ImageLoader();
					imageLoader.data = new ImageData[] { imgMenuNormal.getImageData() };
					// The same marker image serves as both the select and the highlight picture.
					imageLoader.save(new File(destDir, "MenuSelect.png").getAbsolutePath(),
							SWT.IMAGE_PNG);
					imageLoader.save(new File(destDir, "MenuHilight.png").getAbsolutePath(),
							SWT.IMAGE_PNG);

					imgMenuNormal.dispose();
				} catch (Throwable t) {
					if (!process.isDestroyed()) {
						BurnGlobals.log("createMenuImages Error: " + t.toString());
						BurnGlobals.log(Debug.getStackTrace(t));
					}
				}
				return xml;
			}
		}, 50000);

		synchronized (processes) {
			processes.remove(process);
		}
		if (process.isDestroyed()) {
			return null;
		}
		if (done == null) {
			// Timed out: the flag makes a runnable that starts late return at once, and the
			// XML it would have written is not used.
			process.destroy();
			throw new BurnUtilsException("Creating menu images timed out", true, true);
		}


		// Closes the stream and spu elements opened on the SWT thread.
		xml.append("\t\t</spu>\n\t</stream>\n</subpictures>");

		File fileMenuXML = new File(destDir, "menu.xml");
		try {
			FileUtil.writeBytesAsFile(fileMenuXML.getAbsolutePath(), xml.toString().getBytes("utf8"));
		} catch (Exception e1) {
			throw new BurnUtilsException("Error creating menu", e1);
		}

		BurnUtils.waitForReadability(fileMenuXML);
		try {

			// A leftover menu-final.mpg is removed, or a timestamped name is used if that fails.
			File fileFinalMenu = deleteExistingFile(new File(destDir, "menu-final.mpg"));

			String[] params = new String[] {
				getBinary(Constants.isOSX ? "spumux" : "spumux070"),
				quoteFile(fileMenuXML.getName()),
			};

			String log = "exec ";
			for (String string : params) {
				log += string + " ";
			}
			BurnGlobals.log(log);

			// spumux runs in destDir with menu.xml as its argument; the TV standard goes in
			// VIDEO_FORMAT.
			Process processMenu = BurnUtils.createProcess(fileMenuXML.getParentFile(),
					params,
					new String[] { "VIDEO_FORMAT", burnInfo.burnset.getTVEncoding() });

			final OutputStream finalMenuOutputStream = new BufferedOutputStream(
					new FileOutputStream(fileFinalMenu));

			final OutputStream spumuxOutputStream = processMenu.getOutputStream();
			final InputStream spumuxInputStream = processMenu.getInputStream();
			Thread tProcessMenu_stderr = monitorStream(processMenu.getErrorStream(),
					"SPUMUX: ", null, null, new File(destDir, "spumux_e.log"), null);

		
			// Feeds fileMenu into spumux's stdin and then closes it, which ends spumux's input.
			Thread threadWriter = new Thread(new Runnable()
			{
				byte[] buff = new byte[16384];

				public void run() 
				{
					try 
					{
						InputStream is = new BufferedInputStream(new FileInputStream(fileMenu));
						try 
						{
							while (is.available() != 0) 
							{
								int numRead = is.read(buff);
								spumuxOutputStream.write(buff, 0, numRead);
							}

							spumuxOutputStream.close();
						} 
						catch (Exception e) 
						{
							BurnGlobals.log("SPUMUX: " + Debug.getStackTrace(e));
						}
						BurnGlobals.log("Done writing to spumux");
						is.close();
					} 
					catch (IOException e) 
					{
						BurnGlobals.log("SPUMUX: " + Debug.getStackTrace(e));
					}
				}
			}, "To SPUMUX");

			threadWriter.setDaemon(true);
			threadWriter.start();
			
			
			// Copies spumux's stdout into menu-final.mpg until reading fails, which happens once
			// the stream is closed.
			Thread tProcessMenu_stdout = new Thread(new Runnable()
			{
				byte[] buff = new byte[16384];

				public void run() {
					try {
						while (true) {
							if (spumuxInputStream.available() > 0) {
								int numRead = spumuxInputStream.read(buff);
								finalMenuOutputStream.write(buff, 0, numRead);
							} else {
								Thread.sleep(20);
								try {
									if (spumuxInputStream.available() == -1) {
										break;
									}
								} catch (Exception ignore) {
									break;
								}
							}
						}
					} catch (Exception ignore) {
					}
				}
			}, "Write final menu");
			tProcessMenu_stdout.setDaemon(true);
			tProcessMenu_stdout.start();
			
			int exitCode;
			try {
				// Joins the writer and both readers, so the whole muxed output is in the buffered
				// stream before it is closed below. On a cancel the file is closed and the
				// exception passed on.
				exitCode = waitForProcessAndDestroy(processMenu,
						new Thread[]{ threadWriter, tProcessMenu_stderr, tProcessMenu_stdout });
			} catch (BurnUtilsException bue) {
				finalMenuOutputStream.close();
				throw bue;
			}
			
			try {
				finalMenuOutputStream.close();
			} catch (IOException e1) {
				throw new BurnUtilsException("Error creating menu", e1);
			}

			// A non-zero exit is fatal here, unlike for the encoders in createMenuMPG.
			if (exitCode != 0) {
				BurnGlobals.log("processMenu: Exit Code " + exitCode
						+ " (0x" + Integer.toHexString(exitCode) + ")");
				throw new BurnUtilsException("Error creating menu. "
						+ "Process returned Error #" + exitCode + " (0x"
						+ Integer.toHexString(exitCode) + ")", true, true);
			}

			BurnUtils.waitForReadability(fileFinalMenu);

			return fileFinalMenu;
		} catch (BurnUtilsException bue) {
			throw bue;
		} catch (Exception e) {
			throw new BurnUtilsException("Error creating menu", e);
		}
	}

	/**
	 * Clears the two low bits, rounding down to a multiple of 4 with an arithmetic shift: 203
	 * gives 200, 221 gives 220 and -3 gives -4.
	 */
	private static int makeEven(int i) {
		return (i >> 2) << 2;
	}

	/**
	 * Packs the relativeIsoDir folder under workingDir into a DVD-Video ISO named "dvd" plus the
	 * current time, with the tool running in workingDir. Returns the ISO file on exit code 0.
	 * Out-of-space output becomes a localised error; any other failure becomes an error carrying
	 * the last two error lines.
	 */
	public static File makeISO(File workingDir, String relativeIsoDir,
			final String name, File destDir) throws BurnUtilsException {
		File outputISO = deleteExistingFile(new File(destDir, "dvd"
				+ SystemTime.getCurrentTime() + ".iso"));
		
		String[] params;
		
		if (Constants.isOSX && USE_HDIUTIL_FOR_ISO) {
			params = new String[] {
				"hdiutil",
				"makehybrid",
				"-udf",
				"-iso",
				"-udf-volume-name",
				name,
				"-udf-version",
				"1.02",
				"-o",
				quoteFile(outputISO.getName()),
				quoteFile(relativeIsoDir),
			};
		} else {
			// mkisofs -o dvd.iso -dvd-video iso
			params = new String[] {
					getBinary("mkisofs"),
					"-o",
					quoteFile(outputISO.getName()),
					"-dvd-video",
					quoteFile(relativeIsoDir),
				};
		}

		String[] lastErrors = new String[] { "", "" };
		// Progress lines containing "% done" are not copied to the log.
		int err = run(workingDir, params, null, "makeiso", null, lastErrors,
				workingDir, "% done");
		if (err == 0) {
			BurnUtils.waitForReadability(outputISO);
			return outputISO;
		}

		final String NOSPACE = "No space left";
		if (lastErrors[0].contains(NOSPACE) || lastErrors[1].contains(NOSPACE)) {
			throw new BurnUtilsException(BurnGlobals.i18n.getLocalisedMessageText("burn.error.notenoughspace.simple"), false, false);
		}
		throw new BurnUtilsException("Make ISO Error #" + err + "(0x"
				+ Integer.toHexString(err) + "); " + lastErrors[0] + "; "
				+ lastErrors[1], true, true);
	}

	/**
	 * Returns a File that does not exist, unless deleting fails; then it returns a sibling
	 * prefixed with the current time, such as <millis>_menu.m2v. Callers must use the returned
	 * File rather than the one they passed.
	 */
	private static File deleteExistingFile(File file) {
		if (file.exists()) {

			BurnGlobals.log(file + " already exists!");
			if (!file.delete()) {
				BurnGlobals.log("Could not delete existing " + file);
				file = new File(file.getParent(), SystemTime.getCurrentTime() + "_"
						+ file.getName());
			}
		}
		
		return file;
	}

	/**
	 * Runs cdrecord -minfo on the drive and reports problems to the listener as media-state
	 * strings. The first decisive line sets exitNow, and later lines are ignored. Returns true
	 * only if no such line came; on OS X it returns true at once, and the tool's exit code is not
	 * used.
	 */
	public static boolean checkMedia(BurnDriveInfo driveInfo, final boolean shouldBlankDisc, final BurnListener l)
			throws BurnUtilsException {
		if (Constants.isOSX) {
			return true;
		}

		// minfo -dev=/dev/sg1

		String[] params = new String[] {
			getBinary("cdrecord"),
			"-minfo",
			"-dev=" + driveInfo.id,
		};

		final boolean exitNow[] = new boolean[1];
		run(null, params, null, "minfo", new StreamTrigger() {
			// Remembered from the "Mounted media type" line so that a later complete disk status
			// can be judged.
			private String mediaType = null;
			
			public void processLine(String s) {
				if (exitNow[0]) {
					return;
				}
				
				if (s.contains("No disk / Wrong disk")
						|| s.contains("Try to load media by hand")) {
					exitNow[0] = true;
					l.burnMediaStateChange("DRDeviceMediaStateNone");
				} else if (s.contains("number of layers:2")) {
					exitNow[0] = true;
					l.burnMediaStateChange("DRDeviceMediaStateDualLayer");
				} else if (s.startsWith("Can not load SPTI driver!")) {
					exitNow[0] = true;
					l.burnMediaStateChange("DRDeviceMediaStateNoDriver");
				} else if (!shouldBlankDisc
						&& s.matches("disk status:\\s+complete")) {
					if (mediaType != null
							&& (mediaType.contains("DVD-RW") || mediaType.contains("DVD+RW"))) {
						exitNow[0] = true;
						l.burnMediaStateChange("DRDeviceMediaStateNeedsBlanking");
					}
				} else if (s.startsWith("Mounted media type:")) {
					Pattern pattern = Pattern.compile("Mounted media type:\\s+(.*)$");
					Matcher matcher = pattern.matcher(s);
					if (matcher.find()) {
						mediaType = matcher.group(1);
						// Non-DVD media, pressed DVD-ROM discs and dual-layer /DL media each stop
						// the check with their own state.
						if (!mediaType.startsWith("DVD")) {
							exitNow[0] = true;
							l.burnMediaStateChange("DRDeviceMediaStateNotDVDR:" + mediaType);
						} else if (mediaType.equals("DVD-ROM")) {
							exitNow[0] = true;
							l.burnMediaStateChange("DRDeviceMediaStateDVDROMDISC");
						} else if (mediaType.endsWith("/DL")) {
							exitNow[0] = true;
							l.burnMediaStateChange("DRDeviceMediaStateDualLayer");
						}
					}
				}
			}
		}, null, null, null);

		return !exitNow[0];
	}

	/**
	 * Writes the ISO with hdiutil on OS X or cdrecord elsewhere, with stderr merged into stdout so
	 * one monitor sees all output. errIsKCQ and skipErrThrow are one-element arrays handed to the
	 * BurnProgressTrigger and read here after the process ends. A non-zero exit builds an
	 * exception message from the remaining error lines unless skipErrThrow was set.
	 */
	public static int burnISO(File iso, File logDir, BurnDriveInfo driveInfo,
			boolean shouldBlankDisc, BurnListener l) throws BurnUtilsException {
		String[] params;
		if (Constants.isOSX) {
			ArrayList<String> list = new ArrayList<String>(1);
			Collections.addAll(list, new String[] {
				"hdiutil",
				"burn",
				"-noverifyburn",
				"-eject",
				"-verbose",
				quoteFile(iso.getName()),
			});
			int burnSpeed = BurnGlobals.getBurnSpeed();
			if (burnSpeed > 0) {
				// -speed and then -device are each inserted at index 2, so the final order is
				// hdiutil burn -device id -speed n -noverifyburn and so on.
				list.add(2, "-speed");
				list.add(3, burnSpeed + "");
			}

			if (driveInfo != null) {
				if (driveInfo.id != null && driveInfo.id.length() > 0) {
					list.add(2, "-device");
					list.add(3, driveInfo.id);
				}
			}

			params = list.toArray(new String[0]);
		} else {
			int burnSpeed = BurnGlobals.getBurnSpeed();

			// Unused speed and blank options are left as empty strings; on Windows
			// createProcessBuilder creates no environment variable for them.
			params = new String[] {
					getBinary("cdrecord"),
					"-v",
					"-dev=" + driveInfo.id,
					"-eject",
					"gracetime=2",
					"driveropts=burnfree",
					"fs=18m",
					(burnSpeed > 0 ? "speed=" + burnSpeed : ""),
					shouldBlankDisc ? "-blank=fast" : "",
					quoteFile(iso.getName()),
				};
		}

		try {
			String log = "exec ";
			for (String string : params) {
				log += string + " ";
			}
			BurnGlobals.log(log);

			ProcessBuilder pb = createProcessBuilder(iso.getParentFile(), params, null);
			pb.redirectErrorStream(true);
			Process process = pb.start();
			// This process is started without createProcess, so it is registered by hand for
			// waitForProcessAndDestroy and killAllProcesses.
			synchronized (processes) {
				processes.add(process);
			}
			
			if (l != null) {
				// The listener receives the live process before any output is read.
				l.burnHeresYourProcess(process);
			}

			// Matches cdrecord progress such as "Track 01:    1 of  158 MB written", capturing 1
			// and 158.
			final Pattern patProgress = Pattern.compile(":\\s+([0-9]+)\\s+of\\s+([0-9]+).*written");

			boolean[] errIsKCQ = new boolean[1];
			boolean[] skipErrThrow = new boolean[1];
			String[] lastErrors = new String[] { "", "" };
			
			Thread t = monitorStream(process.getInputStream(), "Burn: ", new BurnProgressTrigger(l, errIsKCQ, patProgress, skipErrThrow), lastErrors, new File(logDir, "burn.log"), null);
			
			int ret = waitForProcessAndDestroy(process, new Thread[]{ t });

			if (ret != 0 && !skipErrThrow[0]) {
				// Exit code 35584 has its own localised message.
				if (ret == 35584) {
					throw new BurnUtilsException(BurnGlobals.i18n.getLocalisedMessageText("burn.error.35584"), true, true);
				}

				// These cdrecord advice lines are blanked from the history so they do not appear
				// as errors.
				String[] filterOut = new String[] {
					"No write mode specified",
					"Assuming -sao mode",
					"If your drive does ",
					"Future versions of "
				};

				for (int i = 0; i < lastErrors.length; i++) {
					for (String filter : filterOut) {
						if (lastErrors[i].contains(filter)) {
							lastErrors[i] = "";
							break;
						}
					}
				}

				StringBuffer err = new StringBuffer();

				for (int i = 0; i < lastErrors.length; i++) {
					String s = lastErrors[i];
					if (s != null & s.length() > 0) {
						if (err.length() > 0) {
							err.append("; ");
						}
						err.append(s);
					}
				}
				// The generic "Running ... caused error" text is added except for KCQ errors and
				// exit codes 1, 254 and 255. With exit 5 and history ["", "Cannot open"] the
				// message is "Cannot open; Running <tool> caused error #5(0x5)".
				if (!errIsKCQ[0] && ret != 255 && ret != 1 && ret != 254) {
					if (err.length() > 0) {
						err.append("; ");
					}
					err.append("Running ");
					err.append(params[0]);
					err.append(" caused error #");
					err.append(ret);
					err.append("(0x").append(Integer.toHexString(ret)).append(')');
				}
				BurnUtilsException exception = new BurnUtilsException(err.toString(), !errIsKCQ[0], true);
				throw exception;
			}
			return ret;
		} catch (BurnUtilsException bue) {
			throw bue;
		} catch (Exception e) {
			throw new BurnUtilsException("burnISO: " + e.toString(), e);
		}
	}

	/**
	 * Lists drives through cdrecord -scanbus using the shared trigger, then asks each drive found
	 * for its capabilities and drops those that say they cannot write DVD. Scan failures are
	 * ignored and give an empty or partial list.
	 */
	public static List<BurnDriveInfo> getDVDDrives_Windows(File logDir) 
	{
		String[] params = new String[] {
				Constants.isOSX ? "/opt/local/bin/cdrecord" : getBinary("cdrecord"),
				"-scanbus"
			};

		List<BurnDriveInfo> list = new ArrayList<BurnDriveInfo>(4);
		try
		{
			streamTrigger_getDVDDrives_Windows.setList(list);
			run(null, params, null, "scanbus", streamTrigger_getDVDDrives_Windows, null, logDir, null);
		} 
		catch (Exception ignore) 
		{
			
		}
		
		if (list.size() > 0)
		{
			// remove bad drives
			for (Iterator<BurnDriveInfo> iter = list.iterator(); iter.hasNext();) 
			{
				BurnDriveInfo driveInfo = iter.next();
				fillExtendedBurnDriveInfo(driveInfo);
				// Only a definite FALSE removes a drive; a drive whose capability stays unknown is
				// kept.
				if (driveInfo.supportsDVD == BurnDriveInfo.BOOL3.FALSE) {
					iter.remove();
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Runs cdrecord -prcap and counts lines that claim or deny DVD writing. Any claim sets
	 * supportsDVD to TRUE; otherwise any denial sets FALSE; with neither the field keeps its
	 * value. Does nothing on OS X and ignores failures.
	 */
	private static void fillExtendedBurnDriveInfo(BurnDriveInfo driveInfo) 
	{
		if (Constants.isOSX) {
			return;
		}
		
		String[] params = new String[] {
				getBinary("cdrecord"),
				"-prcap",
				"-dev=" + driveInfo.id,
			};
		
		try {
			final int[] values = new int[2];

			run(null, params, null, "prcap-" + driveInfo.id, new StreamTrigger() {
				public void processLine(String s) {
					if (s.contains("Does write DVD")) {
						values[0]++;
					} else if (s.contains("Does not write DVD")) {
						values[1]++;
					} else if (s.startsWith("Profile:")) {
						// For "Profile: DVD+R ..." the second word is DVD+R and counts as a claim;
						// DVD-ROM profiles do not.
						String[] split = s.split(" ");
						if (split.length > 1 && split[1].startsWith("DVD") && !split[1].contains("-ROM")) {
							values[0]++;
						}
					}
				}
			}, null, null, null);

			if (values[0] > 0) {
				driveInfo.supportsDVD  = BurnDriveInfo.BOOL3.TRUE;
				BurnGlobals.log(driveInfo.id + " has burn capability");
			} else
			if (values[1] > 0) {
				BurnGlobals.log(driveInfo.id + " does NOT have burn capability");
				driveInfo.supportsDVD  = BurnDriveInfo.BOOL3.FALSE;
			}
		} catch (Exception ignore) {
		}
		
	}

	/**
	 * Windows uses the cdrecord scan; every other system uses hdiutil burn -list.
	 */
	public static List<BurnDriveInfo> getDVDDrives(File logDir) {
		return Constants.isWindows ? getDVDDrives_Windows(logDir) : getDVDDrives_OSX(logDir);
	}

	/**
	 * Runs hdiutil burn -list and reads its stdout as pairs of lines: the first gives the drive
	 * name and the next its id, and each completed pair is added to the list. Failures are
	 * ignored, and whatever was parsed is returned.
	 */
	public static List<BurnDriveInfo> getDVDDrives_OSX(File logDir) {
		String[] params = new String[] {
			"hdiutil",
			"burn",
			"-list",
		};

		List<BurnDriveInfo> list = new ArrayList<BurnDriveInfo>(4);
		try {
			// The name is the text before " (DR" and must contain " via "; a line that does not
			// match becomes the name whole. Runs of two or more spaces then collapse to one.
			final Pattern pattern = Pattern.compile("(.* via .*) \\(DR");
			Process process = BurnUtils.createProcess(null, params, null);

			Thread t1 = BurnUtils.monitorStream(process.getErrorStream(), "ERR: ", null, null,
					 logDir == null ? null : new File(logDir, "scanbus_e.log"), null);
			Thread t2 = BurnUtils.monitorStream(process.getInputStream(), "INP: ",
					new StreamTrigger() {
						BurnDriveInfo info;

						public void processLine(String s) {
							if (info == null) {
								info = new BurnDriveInfo();
								Matcher matcher = pattern.matcher(s);
								if (matcher.find()) {
									info.name = matcher.group(1);
								} else {
									info.name = s;
								}
								info.name = info.name.replaceAll("  +", " ");
							} else {
								info.id = s.trim();
								list.add(info);
								info = null;
							}
						}
					}, null, 
					 logDir == null ? null : new File(logDir, "scanbus_i.log"), null);

			waitForProcessAndDestroy(process, new Thread[]{ t1, t2 });
		} catch (Exception ignore) {
		}
		return list;
	}

	/**
	 * Cancels everything in processes. Each process gets byte 3 on its stdin and 50 ms to react,
	 * then destroy, and its output pipes are closed so the monitor threads stop. FakeProcess
	 * entries have no streams and only get their destroyed flag set. Clearing the list makes each
	 * pending waitForProcessAndDestroy throw instead of returning an exit code.
	 */
	public static void killAllProcesses() {
		synchronized (processes) {
			for (Process process : processes) 
			{
				try 
				{
					OutputStream outputStream = process.getOutputStream();
					if (outputStream != null)
					{
						outputStream.write(3);
						outputStream.flush();
					}
					// The lock is held through every 50 ms pause, so new registrations wait until
					// all processes are handled.
					Thread.sleep(50);
				} catch (Exception ignore)
				{
				}
				process.destroy();

				InputStream stream = process.getInputStream();
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ignore) {
					}
				}
				stream = process.getErrorStream();
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ignore) {
					}
				}
			}
			processes.clear();
		}
	}

	/**
	 * The extension is taken with its leading dot, so a length of 1 or less means there is none;
	 * the dot is cut before the sorted lookup. "song.mp3" gives ".mp3", which is found as mp3.
	 */
	public static boolean isAudio(String name)
	{
		String extension = FileUtil.getExtension(name);
		if (extension.length() <= 1) {
			return false;
		}
		
		if (Arrays.binarySearch(BurnUtils.extAudio, extension.substring(1)) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same lookup as isAudio, against extImage.
	 */
	public static boolean isImage(String name)
	{
		String extension = FileUtil.getExtension(name);
		if (extension.length() <= 1) {
			return false;
		}
		
		if (Arrays.binarySearch(BurnUtils.extImage, extension.substring(1)) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same lookup against extVideo: "clip.mkv" matches, while "clip" has no extension and does
	 * not.
	 */
	public static boolean isVideo(String name)
	{
		String extension = FileUtil.getExtension(name);
		if (extension.length() <= 1) {
			return false;
		}
		
		if (Arrays.binarySearch(BurnUtils.extVideo, extension.substring(1)) >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a process builder with the environment properly set up.
	 * On Windows the command is run through cmd, with each argument passed
	 * in an environment variable.
	 */
	public static ProcessBuilder createProcessBuilder(File workingDir,
			String[] cmd, String[] extra_env) throws IOException {
		
		// Starts from a copy of this JVM's environment with LANG forced to C.UTF-8, so tool output
		// can be decoded as UTF-8 in monitorStream.
		Map<String,String> newEnv = new HashMap<String,String>();
		newEnv.putAll( System.getenv());
		newEnv.put("LANG","C.UTF-8");
		
		// extra_env holds name/value pairs: {"VIDEO_FORMAT", "ntsc"} sets one variable. An odd
		// last entry, or a single entry, is ignored.
		if (extra_env != null && extra_env.length > 1) {
			for (int i = 1; i < extra_env.length; i += 2) {
				newEnv.put(extra_env[i - 1], extra_env[i]);
			}
		}
		if(BurnGlobals.pi.getUtilities().isWindows() ){
			// On Windows the command becomes cmd /C exe %JENV_1% %JENV_2% and so on, with JENV_n
			// holding the n-th argument. {"x.exe", "-o", "a.iso"} gives cmd /C x.exe %JENV_1%
			// %JENV_2%, with JENV_1 = -o and JENV_2 = a.iso. Empty arguments stay empty and get no
			// variable.
			String[] i18n = new String[cmd.length+2];
			i18n[0] = "cmd";
			i18n[1] = "/C";
			i18n[2] = BurnUtils.escapeDosCmd(cmd[0]);
			for(int counter=1; counter<cmd.length; counter++){
				if(cmd[counter].length() == 0){
					i18n[counter+2] = "" ;
				}
				else{
					String envName = "JENV_" + counter;
					i18n[counter+2] = "%"+envName+"%";
					newEnv.put(envName, cmd[counter]);
				}
			}
			cmd = i18n;
		}
		

		ProcessBuilder pb = new ProcessBuilder(cmd);
		
		Map<String,String> env = pb.environment();
		env.putAll(newEnv);
		
		// Without a working directory the child inherits the JVM's.
		if(workingDir != null){
			pb.directory(workingDir);
		}
		
		return pb;
	}

	/**
	 * Prefixes &, % and ^ with a caret, cmd's escape for literal characters, and turns each ' into
	 * "'". "Hello & There" becomes "Hello ^& There" and "Hello ^% There" becomes "Hello ^^^%
	 * There".
	 */
	private static String escapeDosCmd(String string) {
		String s = string.replaceAll("([&%^])", "^$1");
		s = s.replaceAll("'", "\"'\"");
		return s;
	}

	/**
	 * Starts the command and registers it in processes; each process started here must end through
	 * waitForProcessAndDestroy, which expects to find it there.
	 */
	public static Process createProcess(File workingDir, String[] cmd, String[] extraEnv) throws IOException {
		ProcessBuilder pb = createProcessBuilder(workingDir, cmd, extraEnv);
		Process process = pb.start();
		synchronized (processes) {
			processes.add(process);
		}
		return process;
	}

	/**
	 * Manual test harness in which, as written, only the branch for testType 1 runs. Branch 0
	 * checks the progress pattern and prints true and 158; branch 2 prints escapeDosCmd results.
	 */
	public static void main(String[] args) {
		int testType = 1;

		if (testType == 0) {
			String text = "Track 01:    1 of  158 MB written (fifo  93%)   6.5x.";
			final Pattern patProgress = Pattern.compile(":\\s+([0-9]+)\\s+of\\s+([0-9]+).*written");
			Matcher matcher = patProgress.matcher(text);
			System.out.println(matcher.find());
			System.out.println(matcher.group(2));
		} 
		else if (testType == 1) 
		{
			// Lines pasted from cdrecord -scanbus feed the trigger. "p" marks names starting with
			// > or < as DVD-capable or not, sorts the list, prints id, name and model, and clears
			// it; "q" quits. The "p" line itself also goes to processLine.
			StreamTriggerGetDrives_Win st = new StreamTriggerGetDrives_Win();
			List<BurnDriveInfo> list = new ArrayList<BurnDriveInfo>();
			st.setList(list);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			System.out.println("paste info from cdrecord -scanbus");
			System.out.println("q<enter> to quit");
			System.out.println("p<enter> to dump found drives\n");
			while (true) 
			{
				try 
				{
					if (in.ready()) 
					{
						String line = in.readLine();
						if (line.equals("q")) 
						{
							return;
						}
						st.processLine(line);
						if (line.equals("p")) 
						{
							for (BurnDriveInfo info : list) {
								if (info.name.startsWith(">")) {
									info.supportsDVD = BurnDriveInfo.BOOL3.TRUE;
								}
								if (info.name.startsWith("<")) {
									info.supportsDVD = BurnDriveInfo.BOOL3.FALSE;
								}
							}
							Collections.sort(list);
							
							for (BurnDriveInfo info : list) 
							{
								System.out.println(info.id + "\t;\t" + info.name
										+ "\t;\t" + info.model);
							}
							list.clear();
						}
					} else {
						Thread.sleep(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(testType == 2){
			System.out.println(BurnUtils.escapeDosCmd("Hello & There"));
			System.out.println(BurnUtils.escapeDosCmd("Hello % There"));
			System.out.println(BurnUtils.escapeDosCmd("Hello ^% There"));
		}
	}

	/**
	 * Placeholder entry in processes for work done inside the JVM, so killAllProcesses can cancel
	 * it: destroy only sets a flag that the work polls through isDestroyed. It has no streams, and
	 * waitFor and exitValue return 0 at once.
	 */
	public static class FakeProcess extends Process {
		private boolean destroyed = false;

		public FakeProcess() {
		}

		@Override
		public void destroy() {
			destroyed = true;
		}

		public boolean isDestroyed() {
			return destroyed;
		}

		@Override
		public int exitValue() {
			return 0;
		}

		@Override
		public InputStream getErrorStream() {
			return null;
		}

		@Override
		public InputStream getInputStream() {
			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public int waitFor() throws InterruptedException {
			return 0;
		}
	}
}
