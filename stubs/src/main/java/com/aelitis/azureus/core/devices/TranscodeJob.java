/* Stand-in for the host client (not the real host): a queued conversion; states 0 queued, 1 running, 2 paused, 3 complete, 5 failed, 6 stopped, 7 removed. */
package com.aelitis.azureus.core.devices;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import org.gudy.azureus2.core3.util.DisplayFormatters;

public class TranscodeJob
{
	private final TranscodeQueue queue;

	private final TranscodeFile file;

	private final TranscodeProfile profile;

	/** Changed under the queue's lock. */
	volatile int state;

	private volatile String error;

	private volatile long etaSecs;

	private Process process;

	TranscodeJob(TranscodeQueue queue, TranscodeFile file, TranscodeProfile profile) {
		this.queue = queue;
		this.file = file;
		this.profile = profile;
	}

	public String getName() {
		return file.sourcePath.getName();
	}

	public int getState() {
		return state;
	}

	public String getError() {
		return error;
	}

	/**
	 * 0 while not known.
	 */
	public long getETASecs() {
		return etaSecs;
	}

	public String getETA() {
		return DisplayFormatters.formatETA(etaSecs);
	}

	public TranscodeFile getTranscodeFile() {
		return file;
	}

	// The stand-in neither retries nor streams, so these change nothing.
	public void setEnableAutoRetry(boolean enable) {
	}

	public void setPreferDirectInput(boolean prefer) {
	}

	/**
	 * A queued, running or paused job stops (its ffmpeg is killed); others stay as they are.
	 */
	public void stop() {
		Process p;
		synchronized (queue) {
			if (state > 2) {
				return;
			}
			state = 6;
			p = process;
		}
		if (p != null) {
			p.destroy();
		}
		queue.fireChanged(this);
	}

	/**
	 * A paused, failed or stopped job goes back in the queue (and starts again from the beginning).
	 */
	public void queue() {
		synchronized (queue) {
			if (state != 2 && state != 5 && state != 6) {
				return;
			}
			state = 0;
			error = null;
			queue.wake();
		}
		queue.fireChanged(this);
	}

	public void resume() {
		queue();
	}

	public void removeForce() {
		Process p;
		synchronized (queue) {
			if (state == 7) {
				return;
			}
			state = 7;
			p = process;
			queue.jobs.remove(this);
			if (file.job == this) {
				file.job = null;
			}
		}
		if (p != null) {
			p.destroy();
		}
		queue.fireChanged(this);
		queue.fireRemoved(this);
	}

	/**
	 * The user's remove on the host's transcodes page: asks the queue's action listeners
	 * (action 1) first; a veto goes to the caller.
	 */
	public void remove() throws TranscodeActionVetoException {
		for (TranscodeQueueActionListener l : queue.actionListeners) {
			l.jobWillBeActioned(this, 1);
		}
		removeForce();
	}

	/**
	 * ffprobe runs on its own thread; the listener hears the result there.
	 */
	public void analyseNow(final TranscodeAnalysisListener l) throws TranscodeException {
		Thread t = new Thread("TranscodeAnalysis") {
			public void run() {
				try {
					l.analysisComplete(TranscodeJob.this, new TranscodeProviderAnalysis(file.probe()));
				} catch (TranscodeException e) {
					l.analysisFailed(TranscodeJob.this, e);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Runs on the queue's thread once the job is in state 1: ffmpeg converts the source to the
	 * profile's DVD MPEG-2 at the target; its progress against the duration gives the ETA.
	 */
	void run() {
		queue.fireChanged(this);
		String err = null;
		File log = null;
		try {
			file.probe();
			long duration = file.getDurationMillis();
			log = File.createTempFile("ffmpeg", ".log");
			Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-i",
					file.getSourceFile().getFile(true).getAbsolutePath(), "-target", profile.format,
					"-aspect", "16:9", "-ar", profile.audioRate, "-ac", profile.audioChannels,
					"-progress", "pipe:1", file.target.getAbsolutePath()).redirectError(log).start();
			synchronized (queue) {
				process = p;
				if (state != 1) {
					p.destroy();
				}
			}
			long start = System.currentTimeMillis();
			String line;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				while ((line = in.readLine()) != null) {
					if (line.startsWith("out_time_us=") && duration > 0 && !line.endsWith("N/A")) {
						long done = Long.parseLong(line.substring(12)) / 1000;
						if (done > 0) {
							etaSecs = (System.currentTimeMillis() - start) * Math.max(0, duration - done) / done / 1000;
						}
					} else if (line.startsWith("progress=")) {
						queue.fireChanged(this);
					}
				}
			}
			int rc = p.waitFor();
			if (rc != 0) {
				List<String> lines = Files.readAllLines(log.toPath());
				err = lines.isEmpty() ? "ffmpeg exited with " + rc : lines.get(lines.size() - 1);
			}
		} catch (TranscodeException | IOException | InterruptedException e) {
			err = e.getMessage();
		} finally {
			if (log != null) {
				log.delete();
			}
		}
		synchronized (queue) {
			process = null;
			etaSecs = 0;
			if (state != 1) {
				return;
			}
			state = err == null ? 3 : 5;
			error = err;
		}
		if (err == null) {
			file.setComplete();
		}
		queue.fireChanged(this);
	}
}
