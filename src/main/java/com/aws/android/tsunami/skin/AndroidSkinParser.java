/*
 * Declares one accessor per skin field, which AndroidSkin's constructor reads in turn; a null
 * result makes AndroidSkin's color, sponsor and identity getters return a default color or an
 * empty string.
 */
package com.aws.android.tsunami.skin;

import com.aws.me.lib.data.Parser;

public interface AndroidSkinParser extends Parser 
{
	public String getWidgetBackgroundUrl();
	
	public String getFullscreenBackgroundUrl();
	
	public String getClockPaneUrl();
	
	public String getContentPaneUrl();
	
	public String getButtonImageUrl();
	
	public String getSponsorImageUrl();

	public String getAccentColor();
	
	public String getRegularFontColor();
	
	public String getDialogFontColor();
	
	public String getSponsorName();
	
	public String getSponsorClick();
	
	public String getSkinId();
	
	public String getSkinName();
}
