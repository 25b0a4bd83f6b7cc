package com.aws.android.lib.widget;

import com.aws.me.lib.data.Location;
import com.aws.me.lib.manager.loc.LocationManager;

/**
 * This class represents all the configuration parameters of a widget.
 *
 */
public class WidgetDescriptor {

  ////////////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////////////

  /** Time to cache data. */
  public final static int DATA_CACHE_TIME = 7200000;

  ////////////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////////////

  /** Widget id */
  private int widgetId;
  /** Location associated with this widget. */
  private Location location;
  /** Color used for texts. */
  private int textColor;
  /** Color used for the background. */
  private int backgroundColor;
  /** Time of the last update. */
  private long updateTime;
  /** Whether a background image is used. */
  private boolean useBackgroundImage;
  /** Visible pane when widget is updated. */
  private int visiblePane;
  /** Clock Package associated with this widget. */
  private String clockPackageName;

  ////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor
   */
  public WidgetDescriptor() {
    // widgetId is not assigned here and keeps the Java default of 0 until setWidgetId is called.
    // As an ARGB int, -1 has every bit set, which is opaque white.
    textColor = -1; // White
    backgroundColor = 2;
    updateTime = -1;
    useBackgroundImage = true;
    visiblePane = 0;
    clockPackageName = "";
    // getLocation returns null until a location is set.
    location = null;
  }

  /**
   * Constructor using a WidgetParser.
   *
   * @param widgetParser Parser
   */
  public WidgetDescriptor( WidgetManager.WidgetParser widgetParser ) {
    widgetId = widgetParser.getWidgetId();
    LocationManager manager = LocationManager.getManager();
    // The location is looked up by id only once, at construction; after that it changes only
    // through setLocation.
    location = manager.getLocation( widgetParser.getLocationId());
    textColor = widgetParser.getTextColor();
    backgroundColor = widgetParser.getBackgroundColor();
    updateTime = widgetParser.getUpdateTime();
    useBackgroundImage = widgetParser.getUseBackgroundImage();
    visiblePane = widgetParser.getVisiblePane();
    clockPackageName = widgetParser.getClockPackageName();
  }

  ////////////////////////////////////////////////////////////////////////
  // Public methods
  ////////////////////////////////////////////////////////////////////////

  /**
   * Gets widget id.
   *
   * @return widget id.
   */
  public int getWidgetId() {
    return widgetId;
  }

  /**
   * Sets widget id.
   *
   * @param widgetId widget id.
   */
  public void setWidgetId( int widgetId ) {
    this.widgetId = widgetId;
  }

  /**
   * Retrieves location associated with this widget.
   *
   * @return Location.
   */
  public Location getLocation() {
    return location;
  }

  /**
   * Sets location associated with this widget.
   *
   * @param value location.
   */
  public void setLocation( Location value ) {
    // A null value is accepted, and getLocation then returns null.
    location = value;
  }

  /**
   * Retrieves color used for texts.
   *
   * @return text color.
   */
  public int getTextColor() {
    return textColor;
  }

  /**
   * Sets color used for texts.
   *
   * @param value text color.
   */
  public void setTextColor( int value ) {
    textColor = value;
  }

  /**
   * Retrieves color used for background.
   *
   * @return background color.
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Sets color used for background.
   *
   * @param value background color.
   */
  public void setBackgroundColor( int value ) {
    backgroundColor = value;
  }

  /**
   * Retrieves time of last update.
   *
   * @return time
   */
  public long getUpdateTime() {
    return updateTime;
  }

  /**
   * Sets time of last update.
   *
   * @param value time
   */
  public void setUpdateTime( long value ) {
    updateTime = value;
  }

  /**
   * Uses background image.
   *
   * @return true : background image is displayed in widget
   */
  public boolean getUseBackgroundImage() {
    return useBackgroundImage;
  }

  /**
   * Sets if a background image should be displayed in widget.
   *
   * @param value background image is displayed in widget.
   */
  public void setUseBackgroundImage( boolean value ) {
    useBackgroundImage = value;
  }

  /**
   * Retrieves visible pane when widget is updated.
   *
   * @return visible pane.
   */
  public int getVisiblePane() {
    return visiblePane;
  }

  /**
   * Sets visible pane when widget is updated.
   *
   * @param value visible pane.
   */
  public void setVisiblePane( int value ) {
    visiblePane = value;
  }

  /**
   * Sets associated clock package name.
   *
   * @param value package name.
   */
  public void setClockPackageName( String value ) {
    clockPackageName = value;
  }

  /**
   * Retrieves associated clock package name.
   *
   * @return package name.
   */
  public String getClockPackageName() {
    return clockPackageName;
  }
}
