/* Stand-in for the host client (not the real host): a queued conversion; states 0 queued, 1 running, 2 paused, 3 complete, 5 failed, 6 stopped, 7 removed. */
package com.aelitis.azureus.core.devices;

public class TranscodeJob
{
	public String getName() {
		return null;
	}

	public int getState() {
		return 0;
	}

	public String getError() {
		return null;
	}

	public long getETASecs() {
		return 0;
	}

	public String getETA() {
		return null;
	}

	public TranscodeFile getTranscodeFile() {
		return null;
	}

	public void setEnableAutoRetry(boolean enable) {
	}

	public void setPreferDirectInput(boolean prefer) {
	}

	public void stop() {
	}

	public void queue() {
	}

	public void resume() {
	}

	public void removeForce() {
	}

	/**
	 * The user's remove on the host's transcodes page: asks the queue's action listeners
	 * (action 1) first.
	 */
	public void remove() throws TranscodeActionVetoException {
	}

	public void analyseNow(TranscodeAnalysisListener l) throws TranscodeException {
	}
}
