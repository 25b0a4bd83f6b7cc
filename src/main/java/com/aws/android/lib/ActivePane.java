package com.aws.android.lib;

/**
 * This class keeps track of currently active pane and provides a static getter and setter
 *
 */
public class ActivePane
{
	private static String activePane = ActivePane.PANE_CURRENT_CONDITIONS;
	
	public static final String PANE_CAMERA = "Camera";
	public static final String PANE_VIDEO = "Video";
	public static final String PANE_MAP = "Map";
	public static final String PANE_FORECAST = "ForecastSummary";
	public static final String PANE_HOURLY_FORECAST = "ForecastHourly";
	public static final String PANE_DETAILED_FORECAST = "ForecastDetails";
	public static final String PANE_CURRENT_CONDITIONS = "Live";
	public static final String PANE_CLOCK_FORECAST = "Forecast";
	public static final String PANE_MORE_OBS = "Conditions";
	public static final String PANE_STORIES = "Stories";
	public static final String PANE_POLLEN = "Pollen";
	public static final String PANE_ALERT = "Alert";
	public static final String PANE_HELP = "Help";
	
	/**
	 * Get currently active pane
	 * @return active pane
	 */
	public static String getActivePane()
	{
		return activePane;
	}
	
	/**
	 * Set currently active pane
	 * @param pane
	 */
	public static void setActivePane(String pane)
	{
		activePane = pane;
	}
	
	
}
