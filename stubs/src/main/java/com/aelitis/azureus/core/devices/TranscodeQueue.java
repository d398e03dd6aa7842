/* Stand-in for the host client (not the real host): the queue of conversions, run one at a time. */
package com.aelitis.azureus.core.devices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;

public class TranscodeQueue
{
	/** Guarded by this queue. */
	final List<TranscodeJob> jobs = new ArrayList<TranscodeJob>();

	private final List<TranscodeQueueListener> listeners = new CopyOnWriteArrayList<TranscodeQueueListener>();

	final List<TranscodeQueueActionListener> actionListeners = new CopyOnWriteArrayList<TranscodeQueueActionListener>();

	private Thread runner;

	/**
	 * The job of the source's transcode file for the target and profile: its job when it has one,
	 * else a new one (complete at once when the file is already converted).
	 */
	public TranscodeJob add(DeviceMediaRenderer target, TranscodeProfile profile,
			DiskManagerFileInfo file, boolean stream) throws TranscodeException {
		TranscodeFile transcodeFile = target.getFile(profile, file);
		TranscodeJob job;
		synchronized (this) {
			if (transcodeFile.job != null) {
				return transcodeFile.job;
			}
			job = new TranscodeJob(this, transcodeFile, profile);
			job.state = transcodeFile.isComplete() ? 3 : 0;
			transcodeFile.job = job;
			jobs.add(job);
			wake();
		}
		for (TranscodeQueueListener l : listeners) {
			l.jobAdded(job);
		}
		return job;
	}

	/**
	 * The jobs, for the host's transcodes page.
	 */
	public synchronized TranscodeJob[] getJobs() {
		return jobs.toArray(new TranscodeJob[0]);
	}

	public void addListener(TranscodeQueueListener l) {
		listeners.add(l);
	}

	public void removeListener(TranscodeQueueListener l) {
		listeners.remove(l);
	}

	public void addActionListener(TranscodeQueueActionListener l) {
		actionListeners.add(l);
	}

	public void removeActionListener(TranscodeQueueActionListener l) {
		actionListeners.remove(l);
	}

	synchronized void wake() {
		if (runner == null) {
			runner = new Thread("TranscodeQueue") {
				public void run() {
					runJobs();
				}
			};
			runner.setDaemon(true);
			runner.start();
		}
		notifyAll();
	}

	/**
	 * The queue's thread: runs the first queued job, one at a time.
	 */
	private void runJobs() {
		while (true) {
			TranscodeJob next = null;
			synchronized (this) {
				while (next == null) {
					for (TranscodeJob job : jobs) {
						if (job.state == 0) {
							next = job;
							break;
						}
					}
					if (next == null) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				next.state = 1;
			}
			next.run();
		}
	}

	void fireChanged(TranscodeJob job) {
		for (TranscodeQueueListener l : listeners) {
			try {
				l.jobChanged(job);
			} catch (Throwable e) {
				Debug.out(e);
			}
		}
	}

	void fireRemoved(TranscodeJob job) {
		for (TranscodeQueueListener l : listeners) {
			try {
				l.jobRemoved(job);
			} catch (Throwable e) {
				Debug.out(e);
			}
		}
	}
}
