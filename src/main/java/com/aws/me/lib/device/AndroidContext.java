/*
 * Static registry through which components hand in their Android Context, so code without a
 * Context of its own can get one. Each setter overwrites its own slot, and passing null empties
 * that slot. getContext walks the slots in a fixed priority order and returns the first one set,
 * so the answer depends on which slots are filled, not on when they were filled. The static fields
 * keep each reference until a setter replaces it.
 */
package com.aws.me.lib.device;

import android.content.Context;

public class AndroidContext {
    /**
     * Each field holds the last Context given to its setter, or null if none was given or null was
     * given.
     */
    private static Context locationListActivityContext;
    private static Context locatorServiceContext;
    private static Context temperatureServiceContext;
    private static Context widgetServiceContext;
    private static Context alertServiceContext;
    private static Context forecastWidgetServiceContext;
    private static Context backgroundUpdateServiceContext;
    private static Context widgetEditContext;
    private static Context typhoonContext;
    private static Context smallWidgetContext;
    private static Context locationSuggestionProviderContext;
    private static Context addLocationFromSuggestionContext;
    
    private static Context radarWidgetServiceContext;
    private static Context tsunami4x3ClockWidgetContext;
    private static Context tsunamiContext;
    private static Context liveWallpaperContext;
    private static Context weatherContentProviderContext;

    /**
     * Although this slot is declared first, getContext checks it last, so it is returned only when
     * every other slot is null.
     */
    public static void setLocatorServiceContext(Context locatorServiceContext) {
        AndroidContext.locatorServiceContext = locatorServiceContext;
    }
    
    public static void setSmallWidgetContext(Context smallWidgetContext) {
        AndroidContext.smallWidgetContext = smallWidgetContext;
    }

    public static void setTyphoonContext(Context typhoonContext) {
        AndroidContext.typhoonContext = typhoonContext;
    }
    
    public static void setAlertServiceContext(Context alertServiceContext) {
        AndroidContext.alertServiceContext = alertServiceContext;
    }
    
    public static void setTemperatureServiceContext(Context temperatureServiceContext) {
        AndroidContext.temperatureServiceContext = temperatureServiceContext;
    }
    
    public static void setWidgetServiceContext(Context widgetServiceContext) {
        AndroidContext.widgetServiceContext  = widgetServiceContext;
    }
    
    public static void setLocationListActivityContext(Context locationListContext) {
        AndroidContext.locationListActivityContext = locationListContext;
    }

    public static void setForecastWidgetServiceContext(Context forecastWidgetServiceContext) {
        AndroidContext.forecastWidgetServiceContext = forecastWidgetServiceContext;
    }

    public static void setBackgroundUpdateServiceContext(Context backgroundUpdateServiceContext) {
        AndroidContext.backgroundUpdateServiceContext = backgroundUpdateServiceContext;
    }
    
    public static void setWidgetEditContext(Context widgetEditContext) {
        AndroidContext.widgetEditContext = widgetEditContext;
    }

    public static void setLocationSuggestionProviderContext(Context locationSuggestionContext) {
        AndroidContext.locationSuggestionProviderContext = locationSuggestionContext;
    }

    public static void setAddLocationFromSuggestionActivityContext(Context addLocationSuggestionContext) {
      addLocationFromSuggestionContext = addLocationSuggestionContext;
  }

    public static void setRadarWidgetServiceContext(Context context) {
        radarWidgetServiceContext = context;
    }

    /**
     * Fills tsunami4x3ClockWidgetContext, which getContext checks after the radar widget slot and
     * before tsunamiContext.
     */
    public static void setTsunamiWidgetContext(Context context) {
        tsunami4x3ClockWidgetContext = context;
    }
    
    public static void setTsunamiContext(Context context) {
        tsunamiContext = context;
    }

    public static void setLiveWallpaperContext(Context context) {
        liveWallpaperContext = context;
    }

    public static void setWeatherContentProviderContext(Context context) {
        weatherContentProviderContext = context;
    }
    
    /**
     * The order is typhoon, alert service, temperature service, location list, widget service,
     * forecast widget, background update, widget edit, small widget, location suggestion provider,
     * add-from-suggestion, radar widget, tsunami widget, tsunami, live wallpaper, content
     * provider, then locator. For example, with both the widget service and typhoon slots set, the
     * typhoon context wins. The method never returns null: with all seventeen slots empty it
     * throws Error, which handlers that catch only Exception do not intercept.
     */
    public static Context getContext() {
        if(typhoonContext != null)
            return typhoonContext;
        else if(alertServiceContext != null)
            return alertServiceContext;
        else if(temperatureServiceContext != null)
            return temperatureServiceContext;
        else if(locationListActivityContext != null)
            return locationListActivityContext;
        else if (widgetServiceContext != null)
            return widgetServiceContext;
        else if (forecastWidgetServiceContext != null)
            return forecastWidgetServiceContext;
        else if (backgroundUpdateServiceContext != null)
            return backgroundUpdateServiceContext;
        else if(widgetEditContext != null)
            return widgetEditContext;
        else if(smallWidgetContext != null)
            return smallWidgetContext;
        else if(locationSuggestionProviderContext != null)
            return locationSuggestionProviderContext;
        else if(addLocationFromSuggestionContext != null)
          return addLocationFromSuggestionContext;
        else if(radarWidgetServiceContext != null)
            return radarWidgetServiceContext;
        else if (tsunami4x3ClockWidgetContext != null)
            return tsunami4x3ClockWidgetContext;
        else if (tsunamiContext != null)
            return tsunamiContext;
        else if (liveWallpaperContext != null)
            return liveWallpaperContext;
        else if (weatherContentProviderContext != null)
            return weatherContentProviderContext;

        else if(locatorServiceContext != null)
            return locatorServiceContext;
        else
            // no context has been registered
            throw new Error();
    }
}
