/* Stand-in for the host client (not the real host): hears the result of analysing a job's source. */
package com.aelitis.azureus.core.devices;

public interface TranscodeAnalysisListener
{
	public void analysisComplete(TranscodeJob job, TranscodeProviderAnalysis analysis);

	public void analysisFailed(TranscodeJob job, TranscodeException error);
}
