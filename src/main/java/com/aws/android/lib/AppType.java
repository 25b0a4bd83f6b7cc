/*
 * Identifies the running app variant by comparing the Android context's package name with three
 * fixed names, and maps that variant to a display name.
 */
package com.aws.android.lib;

import com.aws.me.lib.device.AndroidContext;

public class AppType 
{
	/**
	 * Each variant check returns false when no context is set.
	 */
	public static boolean isElite() 
	{
		if (AndroidContext.getContext() != null)
        {
			return AndroidContext.getContext().getPackageName().equals("com.aws.android.elite");
		}
		else
		{
			return false;
		}
	}
    public static boolean isFree()
    {
        if (AndroidContext.getContext() != null)
        {
            return AndroidContext.getContext().getPackageName().equals("com.aws.android");
        }
        else
        {
            return false;
        }
    }

	public static boolean isClockWidget()
    {
		if (AndroidContext.getContext() != null)
        {
			return AndroidContext.getContext().getPackageName().equals("com.aws.android.tsunami");
		}
		else
		{
			return false;
		}
	}
	/**
	 * A package matching none of the three, or a missing context, gives an empty name.
	 */
	public static String getAppName() {
		String appName = "";
		
		if (isFree())
		{
			appName = "Typhoon";
		} 
		else if (isElite())
		{
			appName = "Typhoon Elite";
		}
		else if (isClockWidget())
		{
			appName = "Time and Temp Widget";
		}
		return appName;
	}
}
