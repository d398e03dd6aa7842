/*
 * Subclass of BurnUtilsException whose constructors hand their message and cause to the parent;
 * the message-only form calls a three-argument parent constructor with two true flags.
 */
package com.calremex.plugin.burn;

public class BurnUtilsExceptionNoVideos
	extends BurnUtilsException
{
	private static final long serialVersionUID = 6047332105440836175L;

	public BurnUtilsExceptionNoVideos(){
		
	}
	public BurnUtilsExceptionNoVideos(String message, Throwable cause){
		super( message, cause );
	}
	public BurnUtilsExceptionNoVideos(Throwable cause){
		super( cause );
	}
	public BurnUtilsExceptionNoVideos(String message){
		super( message, true, true );
	}
	public static long getSerialversionuid(){
		return serialVersionUID;
	}
}
