package com.aws.android.tsunami.skin;

/**
 * Holds one skin's image URLs, colors and sponsor data. The no-argument constructor keeps the
 * field defaults below, while the parser constructor replaces every one of them, possibly with
 * null.
 */
public class AndroidSkin 
{

	// urls to what we want to display on the screen in terms of skins, images, and links
	private String widgetBackgroundUrl = "";
	private String fullscreenBackgroundUrl = "";
	private String clockPaneUrl = "";
	private String contentPaneUrl = "";
	private String buttonBackgroundUrl = "";
	private String sponsorImageUrl = "";
	
	// default 
	private String accentColor = "#2385C6";
	private String regularFontColor = "#000002";
	private String dialogFontColor = "#FFFFFD";
	
	private String sponsorName = "";
	private String sponsorClick = "";
	
	private String skinId = "";
	private String skinName = "";
	
	/**
	 * Copies each parser value once. Null is kept as is and is only replaced by a default or "" in
	 * the getters for colors, sponsor fields, id and name; the URL getters return null unchanged.
	 */
	public AndroidSkin(AndroidSkinParser parser)
	{
		widgetBackgroundUrl = parser.getWidgetBackgroundUrl();

		fullscreenBackgroundUrl = parser.getFullscreenBackgroundUrl();
		
		clockPaneUrl = parser.getClockPaneUrl();
		contentPaneUrl = parser.getContentPaneUrl();

		buttonBackgroundUrl = parser.getButtonImageUrl();
		
		sponsorImageUrl = parser.getSponsorImageUrl();
		
		accentColor = parser.getAccentColor();

		regularFontColor = parser.getRegularFontColor();
		dialogFontColor = parser.getDialogFontColor();
		
		sponsorName = parser.getSponsorName();
		sponsorClick = parser.getSponsorClick();
		
		skinId = parser.getSkinId();
		skinName = parser.getSkinName();
	}
	
	public AndroidSkin()
	{
		
	}

	public String getWidgetBackgroundUrl()
	{
		return widgetBackgroundUrl;
	}

	public String getFullscreenBackgroundUrl()
	{
		return fullscreenBackgroundUrl;		
	}
		
	public String getClockPaneUrl()
	{
		return clockPaneUrl;
	}
	
	public String getContentPaneUrl()
	{
		return contentPaneUrl;
	}
	
	public String getButtonBackgroundUrl()
	{
		return buttonBackgroundUrl;
	}
	
	public String getSponsorImageUrl()
	{
		return sponsorImageUrl;
	}
	
	public String getSponsorName()
	{
		if(sponsorName != null)
			return sponsorName;
		
		return "";
	}
	
	public String getSponsorClickThrough()
	{
		if(sponsorClick != null)
			return sponsorClick;
		
		return "";
	}
	
	/**
	 * Get the accent color, also known as the highlight color, to be used within a
	 * string. This is a color in the web format #000000 where there is a number set
	 * for its RGB values.
	 *  
	 * @return the color in web format or the default color if there isn't a color found
	 */
	public String getAccentColor()
	{
		// Returns the default when the parser gave null. A value without a leading '#' is prefixed
		// and written back, so "2385C6" becomes "#2385C6" and later calls return it unchanged.
		String temp = "#2385C6";
		if(accentColor != null)
		{
			if(accentColor.charAt(0) != '#')
				accentColor = "#"+accentColor;
			temp = accentColor;
		}
		return temp;
	}
	
	/**
	 * Get the font color that should be used for regular content in a string. This
	 * is a color in the web format #000000 where there is a number set for its 
	 * RGB values.
	 * 
	 * @return the color in web format or the default color if there isn't a color found
	 */
	public String getRegularFontColor()
	{
		// Same rule as getAccentColor, with default "#000002".
		String temp = "#000002";
		if(regularFontColor != null)
		{
			if(regularFontColor.charAt(0) != '#')
				regularFontColor = "#"+regularFontColor;
			temp = regularFontColor;
		}
		return temp;
	}
	
	/**
	 * Get the font color string that should be used for content in dialogs and 
	 * popups. This is a color in the web format #000000 where there is a number 
	 * set for its RGB values.
	 * 
	 * @return the color in web format or the default color if there isn't a color found
	 */
	public String getDialogFontColor()
	{
		// Same rule as getAccentColor, with default "#FFFFFD".
		String temp = "#FFFFFD";
		if(dialogFontColor != null)
		{
			if(dialogFontColor.charAt(0) != '#')
				dialogFontColor = "#"+dialogFontColor;
			temp = dialogFontColor;
		}
		return temp;
	}
	
	/**
	 * Get the skin id of this skin.
	 * @return the id of this skin
	 */
	public String getSkinId()
	{
		if(skinId != null)
			return skinId;

		// skin id not found, return blank
		return "";
	}
	
	/**
	 * Get the name of this skin.
	 * @return the name of this skin
	 */
	public String getSkinName()
	{
		if(skinName != null)
			return skinName;
		
		return "";
	}
}
