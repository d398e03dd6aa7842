package com.calremex.plugin.burn.binutils;

/**
 * Interface for line-based stream processing
 * 
 */
public interface StreamTrigger
{
	/**
	 * Process a single line of output.
	 * 
	 * @param nextLine the line to process
	 */
	void processLine(String nextLine);
}
