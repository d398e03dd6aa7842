/*
 * Holds a drive's name, model and id along with a three-valued DVD-support flag, and gives drives
 * a sort order that puts likely DVD writers first.
 */
package com.calremex.plugin.burn.binutils;

public class 
BurnDriveInfo 
	implements Comparable<BurnDriveInfo>
{
	public enum
	BOOL3
	{
		TRUE,
		FALSE,
		UNKKNOWN
	}

	public String name;
	public String model;
	public String id;
	
	public BOOL3 supportsDVD = BOOL3.UNKKNOWN;
	
	public 
	BurnDriveInfo(
		String name, String model, String id) 
	{
		this.name = name;
		this.model = model;
		this.id = id;
	}

	public
	BurnDriveInfo()
	{
	}

	/**
	 * Sort order: if either id is empty, only the ids are compared. Otherwise supportsDVD ranks
	 * TRUE before UNKKNOWN before FALSE. Next, drives whose uppercased name plus model contains
	 * "DVD" come first, and among those, ones that also contain "RW" come first. After that, the
	 * uppercased name plus model is compared alphabetically, with the id breaking ties.
	 */
	public int 
	compareTo(
		BurnDriveInfo o2 )
	{
		if ( id.length() == 0 || o2.id.length() == 0 ){
			
			return( id.compareTo( o2.id ));
		}
		if ( supportsDVD != o2.supportsDVD ){
			if ( supportsDVD == BOOL3.TRUE ){
				return -1;
			}else if ( supportsDVD == BOOL3.FALSE ){
				return 1;
			}else {
				// Reached only when this flag is UNKKNOWN, so it sorts after a TRUE drive and
				// before a FALSE one.
				return  o2.supportsDVD == BOOL3.TRUE ? 1 : -1;
			}
		}

		String full1 = (name + model).toUpperCase();
		String full2 = (o2.name + o2.model).toUpperCase();
		
		boolean isDVD1 = full1.contains( "DVD" );
		boolean isDVD2 = full2.contains( "DVD" );
		
		if ( isDVD1 != isDVD2 ){
			return isDVD1?-1:1;
		}
		
		if ( isDVD1 ){
			boolean isRW1 = full1.contains( "RW" );
			boolean isRW2 = full2.contains( "RW" );
			if ( isRW1 != isRW2 ){
				return isRW1?-1:1;
			}
		}
		
		int i = full1.compareTo( full2 );
		
		if ( i == 0 ){
			
			return( id.compareTo( o2.id ));
		}
		
		return( i );
	}
}
