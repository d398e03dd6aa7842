package com.calremex.plugin.burn.binutils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** StreamTrigger to capture the list of drives on Windows
 * 
 */
public class StreamTriggerGetDrives_Win
	implements StreamTrigger
{
	/**
	 * Group 1 is the three comma-separated numbers used as the id; groups 2 and 3 are the first
	 * two quoted fields, vendor and model.
	 */
	final Pattern pattern = Pattern.compile(
			"\\b+([0-9]+,[0-9]+,[0-9]+)[^0-9]+[0-9]+\\)[^']+'([^']+)'[^']+'([^']+)'");

	List<BurnDriveInfo> list = null;

	public void setList(List<BurnDriveInfo> target) {
		list = target;
	}

  /*
   * (non-Javadoc) process passed textline
   */
  public void processLine(String nextLine) {
  	// Lines are ignored until a target list is set.
  	if (null == list) return;
		if (nextLine.contains("Removable ") && nextLine.contains("-ROM")) {
			Matcher matcher = pattern.matcher(nextLine);
			if (matcher.find()) {
				String vendor = matcher.group(2).trim();
				// "HL-DT-ST" vendor id is expanded to its full name by hand
				if ( vendor.equals( "HL-DT-ST" )){
					vendor = "Hitachi LG Data Storage";
				}else{
					// Keeps the first character and lower-cases the rest, e.g. "PLEXTOR" becomes
					// "Plextor".
					vendor = vendor.substring(0,1) + vendor.substring(1).toLowerCase();
				}
				list.add(new BurnDriveInfo(vendor, matcher.group(3).trim(),matcher.group(1)));
			}
		}
	}
}
