/*
 * Exposes fixed build-type codes and the current type, sBuildType, which starts as RELEASE.
 * getBuildTypeStr maps that code to a display label and falls back to "Unknown" for any value
 * outside the three codes.
 */
package com.garmin.android.apps;

public class Build
{
	//Valid values for sBuildType
	public static final int DEV = 0;
	public static final int RELEASE = 1;	
	public static final int BILLING_TEST = 2;
	
	public static final int BUILD_TYPE = 1;
	
	private static int sBuildType = RELEASE;
	
	public static int getBuildType()
	{
		return sBuildType;
	}
	
	public static String getBuildTypeStr()
	{
		String type;
		
		switch(sBuildType)
		{
		case DEV:
			type = "Development";
			break;
		case RELEASE:
			type = "Release";
			break;
		case BILLING_TEST:
			type = "Billing Test";
			break;
		default:
			type = "Unknown";
			break;
		}
		
		return type;
	}
}
