package com.calremex.plugin.burn;

/**
 * A failed burn step. The two flags say whether the error dialog offers to report the error and
 * whether the failure counts against the licence; both are on unless the thrower says otherwise.
 */
public class BurnUtilsException
	extends Exception
{
	private static final long serialVersionUID = -2290574935316528735L;

	private boolean showReportErrorButton = true;

	private boolean increaseFailCount = true;

	public BurnUtilsException(){
	}
	public BurnUtilsException(String message, Throwable cause){
		super( message, cause );
	}
	public BurnUtilsException(Throwable cause){
		super( cause );
	}
	public BurnUtilsException(String message, boolean showReportErrorButton, boolean increaseFailCount){
		super( message );
		this.showReportErrorButton = showReportErrorButton;
		this.increaseFailCount = increaseFailCount;
	}
	public boolean showReportErrorButton(){
		return showReportErrorButton;
	}
	public boolean increaseFailCount(){
		return increaseFailCount;
	}
}
