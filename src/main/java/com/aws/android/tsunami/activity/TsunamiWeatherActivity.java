package com.aws.android.tsunami.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aws.android.lib.ActivePane;
import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.clock.ClockUpdateEvent;
import com.aws.android.lib.event.main.UpdateEvent;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.tsunami.R;
import com.aws.android.tsunami.TsunamiApp;
import com.aws.android.tsunami.preferences.TsunamiPreferencesActivity;
import com.aws.android.tsunami.skin.TsunamiSkinManager;
import com.aws.android.tsunami.views.HeaderView;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.alert.nws.NwsAlerts;
import com.aws.me.lib.data.forecast.Forecast;
import com.aws.me.lib.data.forecast.ForecastPeriod;
import com.aws.me.lib.data.forecast.hourly.HourlyForecast;
import com.aws.me.lib.data.forecast.hourly.HourlyForecastPeriod;
import com.aws.me.lib.data.live.Live;
import com.aws.me.lib.device.AndroidContext;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Util;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.data.DataManager;
import com.aws.me.lib.request.weather.DataRequest;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * This activity launches a full screen weather view with a graph
 * that shows temp hi/lo bars for the next 6 days and then below that
 * a content area that toggles between the details for the selected
 * time period in the graph (showing detailed forecast info for the selected graph item).
 */
public class TsunamiWeatherActivity extends Activity implements RequestListener, EventReceiver
{
    public final static int SELECTOR_MARGIN = 30;
    /**
     * The id of the graph section that shows the 6 day forecast.
     */
    public static final int DAILY_FORECAST_SECTION = 0;
    /**
     * The id of the graph section that shows the next 6 hours worth of forecast.
     */
    public static final int HOURLY_FORECAST_SECTION = 1;
    
    /**
     * Base bar size in unscaled units. It passes through Util.scaleImageSize before use, and
     * GRAPH_BAR_HEIGHT is also the range the scale factors divide into.
     */
    public static final int GRAPH_BAR_WIDTH = 47;
    public static final int GRAPH_BAR_HEIGHT = 200;
    
    private static final String SYMBOL_PERCENT = "%";

    /**
     * Handler used to post view updates to the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * The parent layout for the entire activity's view.
     */
	private RelativeLayout layout;
	/**
	 * The id of the graph section that's current shown (daily or hourly).
	 */
	private int sectionId;
	/**
	 * The view id of the selected graph column (50-55 for daily, 60-65 for hourly).
	 */
	private int selectedPeriod = 0;
	/**
	 * Flag for if there was a data error.
	 */
	private boolean errorLoading = false;
	/**
	 * The parent that holds the clock area (time, alert icon, am/pm label).
	 */
	private RelativeLayout clockPane;
	/**
	 * The layout that holds the clock area (time, alert icon, am/pm label).
	 */
	private RelativeLayout clockLayout;
	/**
	 * The layout that holds the date and location.
	 */
    private RelativeLayout clockTextLayout;
    /**
     * The view that shows the hour and minute in the clock pane.
     */
    TextView clockTime;
    /**
     * The view that shows the AM or PM label in the clock pane.
     */
    TextView clockAMPM;

    /**
     * The layout holding the graph columns.
     */
	LinearLayout graphLayout;
	/**
	 * The details section of the layout (sits below the graphLayout and accent line).
	 */
	LinearLayout contentLayout;
	
    /**
     * The current location.
     */
    Location location;

    /**
     * The Live data currently loaded.
     */
    Live live;
    /**
     * The NWS data currently loaded.
     */
    NwsAlerts alerts;
    /**
     * The Forecast data currently loaded.
     */
    Forecast forecast;
	
	
	/**
	 * The color for the foreground text color.
	 */
	private int fontColor;
	/**
	 * The color to use for button text.
	 */
    private int buttonFontColor;
    /**
     * The color to use for the selector bar and text.
     */
    private int accentColor;
    /**
     * Created once in createView and re-added to each rebuilt layout.
     */
    private HeaderView header;

    /**
     * The id of the current view's widget (if applicable).
     */
    private int widgetId;
    /**
     * The accent image.
     */
    private Bitmap accent;
    /**
     * Paint used to draw text in the canvas.
     */
    private TextPaint textPaint;
    /**
     * Paint used to draw the hi.
     */
    private Paint hiPaint;
    /**
     * Paint used to draw the lo.
     */
    private Paint loPaint;
    /**
     * Paint used to draw the selection ring.
     */
    private Paint selectionPaint;

	
	/**
	 * This is the minimum value represented in the data.
	 * This value is used to scale the vertical position and height of the bars.
	 */
    private int minLo;
    /**
     * The 6 bar graph columns.
     */
    ArrayList<Bitmap> graphColumns = null;
    /**
     * The 6 hourly periods shown in the graph.
     */
    ArrayList<HourlyForecastPeriod> hourlyPeriods = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    LogImpl.setLogLabel("Tsunami");
	    // remove any existing receivers
	    EventGenerator.getGenerator().removeAll(new Class[]{TsunamiApp.class});
	    
	    // set the global context
        AndroidContext.setTsunamiContext(this);
        
	    // blur whatever is behind the window
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
	    					 WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	    // Without extras the section stays at its default of 0 (daily), location stays null and
	    // widgetId stays 0.
	    if(getIntent()!=null && getIntent().getExtras() != null)
	    {
	    	// 0 is passed to getLocation when the intent has no location id.
	    	long locationId = getIntent().getLongExtra(getString(R.string.widget_location_key), 0);
	    	
	    	sectionId = getIntent().getIntExtra(getString(R.string.section_id_key), DAILY_FORECAST_SECTION);
	    	
	    	location = LocationManager.getManager().getLocation(locationId);
	        
	        widgetId = (getIntent().getIntExtra(getString(R.string.intent_extra_widget_id), 0));
	    }
	    // data that will be used by more than one part
	    live = null;
	    forecast = null;

        
        // setup the paint objects
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        hiPaint = new Paint();
        hiPaint.setAntiAlias(true);
        hiPaint.setStyle(Paint.Style.FILL);
        hiPaint.setAlpha(150);
        hiPaint.setColor(Color.parseColor("#B80B29"));
        loPaint = new Paint();
        loPaint.setAntiAlias(true);
        loPaint.setStyle(Paint.Style.FILL);
        loPaint.setAlpha(150);
        loPaint.setColor(Color.parseColor("#1D45BF"));
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setAlpha(150);
        selectionPaint.setStrokeWidth(3);
        
        ActivePane.setActivePane("Forecast");
        
		EventGenerator generator = EventGenerator.getGenerator();
        if(generator != null)
        {
        	generator.addEventReceiver(this);
        }
        
        // Decoded once for the whole activity and drawn on every column. It must exist before
        // createView draws the graph, and onDestroy recycles it.
        this.accent = BitmapFactory.decodeResource(getResources(), R.drawable.bar_graph_accent);
        
        // The request completes later. Until then, createView below renders with live and forecast
        // nulled, so the graph and details start out empty.
        getData();
        
        createView();
	}

	/**
	 * Called only for configuration changes the activity declares it handles. Only the platform
	 * default runs here, which keeps the current view as it is instead of rebuilding it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// check location
		// user could have updated location when they went  into preferences
        if (WidgetManager.getManager().getWidget(widgetId) != null)
        {
        	location = WidgetManager.getManager().getWidget(widgetId).getLocation();
        }
        
        // always get data because forecast data may have expired
        getData();
	}
	
	/**
	 * Creates a DataRequest for the current location and adds it to the DataManager's queue.
	 */
	public void getData()
	{
		DataManager dm = DataManager.getManager();
		
        // A command request is made only when the data manager has none, so repeated refreshes do
        // not add more.
        if(!dm.hasCommandRequest())
        {
            AndroidCommand.makeCommandRequest();
        }
		
		DataRequest weatherDataRequest = new DataRequest(this, location);
		weatherDataRequest.hide();
		// request the data types this view needs
		weatherDataRequest.addRequests(DataRequest.STATION);
		weatherDataRequest.addRequests(DataRequest.LIVE);
		weatherDataRequest.addRequests(DataRequest.HOURLY_FORECAST);
		weatherDataRequest.addRequests(DataRequest.ALERTS);
		weatherDataRequest.addRequests(DataRequest.FORECAST);
		
		DataManager.getManager().addRequest(weatherDataRequest);
	}
	
	/**
	 * Creates the view.
	 * Called on create, on refresh, when switching sections and when data arrives.
	 */
	public void createView()
	{
	    // if the view exists, remove all the current views
	    if(layout != null)
	    {
	        // Clears the old layout before a new one is inflated. This also detaches the reused
	        // header view from its old parent. Without it, layout.addView(header) below would
	        // throw, because a view can have only one parent.
	        layout.removeAllViews();
	    }
	    
	    // create the parent layout
	    layout = (RelativeLayout)View.inflate(this, R.layout.tsunami_fullscreen_layout, null);
        // set the style based background
      ((ImageView)layout.findViewById(R.id.FullscreenBackground)).setImageBitmap(
              TsunamiSkinManager.getManager(this).getFullscreenBackground(getResources()));
      // set the clock pane background
      ((ImageView)layout.findViewById(R.id.ClockBackground)).setImageBitmap(
              TsunamiSkinManager.getManager(this).getClockPane(getResources()));
      // set the content pane background
      ((ImageView)layout.findViewById(R.id.ContentBackground)).setImageBitmap(
              TsunamiSkinManager.getManager(this).getContentPane(getResources()));
      // set accent color
      accentColor = Color.parseColor(TsunamiSkinManager.getManager(this).getAccentColor());
      // set font color
      fontColor = Color.parseColor(TsunamiSkinManager.getManager(this).getRegularFontColor());
      buttonFontColor = Color.parseColor(TsunamiSkinManager.getManager(this).getDialogFontColor());
      
      // The ring colour follows the skin's accent colour, so it is reapplied on every rebuild.
      this.selectionPaint.setColor(this.accentColor);
      
      // add click listener to the refresh button
      final Button refresh = (Button) layout.findViewById(R.id.RefreshButton);
      refresh.setBackgroundDrawable(new BitmapDrawable(TsunamiSkinManager.
                getManager(this).getButtonBackground(getResources())));
      refresh.setTextColor(buttonFontColor);
      // measure the button
      refresh.measure(0, 0);
      /* store button height and width.
       * This will be used to return button size back to normal.
       * When user presses the button the border shrinks.
       * Touching performs the same action as pressing a real button
       * (The border shrinks only while your finger is on button.
       * On release button will expand to original size and refresh will happen.) */
      final int refreshButtonWidth = refresh.getMeasuredWidth();
      final int refreshButtonHeight = refresh.getMeasuredHeight();
      refresh.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Shrinks the button to 85% while it is pressed. For example, a 40 px tall button
				// drops to 34 px.
				refresh.setHeight((int)(refreshButtonHeight * 0.85));
				refresh.setWidth((int)(refreshButtonWidth * 0.85));
			}
			else
			{
				refresh.setHeight(refreshButtonHeight);
                refresh.setWidth(refreshButtonWidth);
			}
			// Returning false leaves the event unconsumed, so the button still shows its pressed
			// state and still fires its click listener.
			return false;
		}
      });
      refresh.setOnClickListener(new View.OnClickListener() {
          // A click comes after the finger lifts, so the size is restored here too.
          public void onClick(View v) 
          {
              // resize the button because user lifted finger up (performClick)
              refresh.setHeight(refreshButtonHeight);
              refresh.setWidth(refreshButtonWidth);
              
              // perform the action
              getData();
          }
      });
      
      /* style the more button */
      BitmapDrawable buttonBMP = new BitmapDrawable(
              TsunamiSkinManager.getManager(this).getButtonBackground(getResources()));
      final Button moreWeather = (Button) layout.findViewById(R.id.MoreWeatherButton);
      moreWeather.setBackgroundDrawable(buttonBMP);
      moreWeather.setTextColor(buttonFontColor);
      moreWeather.measure(0, 0);
      // store button height and width (so we know what the original size was)
      final int moreButtonWidth = moreWeather.getMeasuredWidth();
      final int moreButtonHeight = moreWeather.getMeasuredHeight();
      moreWeather.setOnTouchListener(new OnTouchListener() {
          
          @Override
          public boolean onTouch(View v, MotionEvent event) 
          {
              // check to see if the user is pressing the button
              if(event.getAction() == MotionEvent.ACTION_DOWN)
              {
                  // Before the user lifts finger change the size of the button
                  // but only by 15% because when user lifts finger up (performClick)
                  // button should return to original size
                  moreWeather.setHeight((int)(moreButtonHeight * 0.85));
                  moreWeather.setWidth((int)(moreButtonWidth * 0.85));
              }
              else // else user lifted his finger (or dragged it off).
              {
                  // return button back to its original size
                  //regardless if user decided to click it
                  moreWeather.setHeight(moreButtonHeight);
                  moreWeather.setWidth(moreButtonWidth);
              }
              // event not consumed so button face state can be updated
              return false;
          }
      });
      // add click listener to this button (launches a link to the mobile site)
      moreWeather.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) 
          {
              // resize the button because user lifted finger up (performClick)
              moreWeather.setHeight(moreButtonHeight);
              moreWeather.setWidth(moreButtonWidth);
              
              String moreWeatherURL = "http://m.weatherbug.com/";
              
              String aMoreWeatherURL = moreWeatherURL;
              
              // without a location, open the site's front page
              if(location == null)
              {
                  startActivity(new Intent("android.intent.action.VIEW", Uri.parse(moreWeatherURL)));
                  return;
              }
        	    
        	    // US locations build the path from state, city and station id. All others use
        	    // country and city. Both end with "/1/Jump".
        	    if(location.isUs())
        	    {
        	    	aMoreWeatherURL += location.getState() + "/" + location.getCity() + "/" + location.getStationId();
        	    }
        	    else
        	    {
        	    	aMoreWeatherURL += location.getCountry() + "/" + location.getCity();
        	    }
        	    
                aMoreWeatherURL += "/1" + "/Jump";
                
                // Hands the link to whatever app handles a VIEW intent for it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(aMoreWeatherURL));
                startActivity(intent);
          }
      });
      
      /* style the settings button */
      final Button settings = (Button) layout.findViewById(R.id.SettingsButton);
      settings.setBackgroundDrawable(new BitmapDrawable(
              TsunamiSkinManager.getManager(this).getButtonBackground(getResources())));
      settings.setTextColor(buttonFontColor);
      settings.measure(0, 0);
      final int settingsButtonWidth = settings.getMeasuredWidth();
      final int settingsButtonHeight = settings.getMeasuredHeight();
      settings.setOnClickListener(new View.OnClickListener() {
          // The button is restored to its measured size before the preferences screen opens. The
          // widget id is passed along, so onResume can read back a changed location for that
          // widget.
          public void onClick(View v) 
          {
              // resize the button because user lifted finger up (performClick)
              settings.setHeight(settingsButtonHeight);
              settings.setWidth(settingsButtonWidth);
              
              Intent intent = new Intent(TsunamiWeatherActivity.this, 
                                         TsunamiPreferencesActivity.class);
              intent.putExtra(getString(R.string.intent_extra_widget_id), widgetId);
              startActivity(intent);
          }
      });
      settings.setOnTouchListener(new OnTouchListener() {
          
          @Override
          public boolean onTouch(View v, MotionEvent event) 
          {
              // check to see if the user is pressing the button
              if(event.getAction() == MotionEvent.ACTION_DOWN)
              {
                  // Before the user lifts finger change the size of the button
                  // but only by 15% because when user lifts finger up (performClick)
                  // button should return to original size
                  settings.setHeight((int)(settingsButtonHeight * 0.85));
                  settings.setWidth((int)(settingsButtonWidth * 0.85));
              }
              else // else user lifted his finger (or dragged it off).
              {
                  // return button back to its original size
                  //regardless if user decided to click it
                  settings.setHeight(settingsButtonHeight);
                  settings.setWidth(settingsButtonWidth);
              }
              // event not consumed so button face state can be updated
              return false;
          }
      });
      
       // get the current date string
      String dateString = DateUtils.formatDateTime(this,  
              System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
      
      // get the time string
      String displayTime = DateUtils.formatDateTime(this,  
              System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR |
              DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT);
      // pull the ampm part out of the string
      String ampm = displayTime.substring(displayTime.length() - 2);
      // pull the time part out of the string
      displayTime = displayTime.substring(0, displayTime.length() - 2);
      
      // grab the pane that holds the clock info (time, ampm, alert image)
      this.clockPane = (RelativeLayout)layout.findViewById(R.id.TsunamiFullscreenClockPane);
      // grab the clock layout (holds time, ampm, alert icon)
      this.clockLayout = (RelativeLayout)clockPane.findViewById(R.id.TsunamiFullscreenClockLayout);
      
      /* set the AMPM */
      this.clockAMPM = (TextView)clockLayout.findViewById(R.id.TsunamiFullscreenAMPM);
      // The time string keeps everything but its last two characters. In English, "10:45 AM" gives
      // "AM" here and "10:45 " for the time, trailing space included.
      this.clockAMPM.setText(ampm);
      this.clockAMPM.setTextColor(this.accentColor);
      /* set the time */
      this.clockTime = (TextView)clockLayout.findViewById(R.id.TsunamiFullscreenClockTime);
      this.clockTime.setText(displayTime);
      this.clockTime.setTextColor(this.accentColor);
      
      // get the number of alerts
      if(alerts != null && alerts.getAlertCount() > 0)
      {
        // set the alert icon and visibility
          ((ImageView)clockLayout.findViewById(R.id.TsunamiFullscreenAlertImage)).
                  setImageResource(R.drawable.alert);
          ((ImageView)clockLayout.findViewById(R.id.TsunamiFullscreenAlertImage)).
                  setVisibility(View.VISIBLE);
          String numberOfAlerts = alerts.getAlertCount() + " ";
          if(alerts.getAlertCount() > 1)
          {
              numberOfAlerts += getString(R.string.alerts);
          }
          else
          {
              numberOfAlerts += getString(R.string.alert);
          }
          // set the alert text
          ((TextView)clockLayout.findViewById(R.id.TsunamiFullscreenAlertText)).
          setText(numberOfAlerts);
          ((TextView)clockLayout.findViewById(R.id.TsunamiFullscreenAlertText)).
                  setVisibility(View.VISIBLE);
          // set the alert text color
          ((TextView)clockLayout.findViewById(R.id.TsunamiFullscreenAlertText)).
                setTextColor(fontColor);
      }
      else // hide the alert ui
      {
          ((ImageView)clockLayout.findViewById(R.id.TsunamiFullscreenAlertImage)).
                  setVisibility(View.INVISIBLE);
          ((TextView)clockLayout.findViewById(R.id.TsunamiFullscreenAlertText)).
                  setVisibility(View.INVISIBLE);
      }
      
      // grab the layout that holds the date and location name
      this.clockTextLayout = (RelativeLayout)clockPane.findViewById(R.id.TsunamiFullscreenTextLayout);

      /* setup the layout (width/height/alignment) */
      // set the width to 267 scaled by the screen density
      int clockTextWidth = (int)(267.0f * Util.getScreenDensity(this));
      // set the width and height
      RelativeLayout.LayoutParams clockTextParams = new RelativeLayout.LayoutParams(clockTextWidth, 
                                                                                    LayoutParams.WRAP_CONTENT);
      // center the layout horizontally in the parent
      clockTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      // align the layout to the top of the parent
      clockTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      // align the text layout to the center
      clockTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
      // set the margin spacing
      clockTextParams.setMargins((int)(14.0f * Util.getScreenDensity(this)), // left
                                 0, // top
                                 (int)(14.0f * Util.getScreenDensity(this)), // right
                                 0);// bottom
      // set the layout attributes
      clockTextLayout.setLayoutParams(clockTextParams);
      
      // set the date
      ((TextView)clockTextLayout.findViewById(R.id.TsunamiFullscreenClockDate)).setText(dateString);
      // set the date color
      ((TextView)clockTextLayout.findViewById(R.id.TsunamiFullscreenClockDate)).setTextColor(fontColor);
      // set the location name
      if(location != null)
      {
          ((TextView)clockTextLayout.findViewById(R.id.TsunamiFullscreenLocationName)).
                setText(location.toString());
          ((TextView)clockTextLayout.findViewById(R.id.TsunamiFullscreenLocationName)).
                setTextColor(fontColor);
      }

      // set the section title
      String contentTitle;
      // Any section id other than daily is treated as hourly.
      if(sectionId == DAILY_FORECAST_SECTION)
      {
          contentTitle = getString(R.string.forecast);
      }
      else // section_id == HOURLY_FORECAST_SECTION
      {
          contentTitle = getString(R.string.hourly_forecast);
      }
      ((TextView)layout.findViewById(R.id.TsunamiContentTitle)).setText(contentTitle);
      ((TextView)layout.findViewById(R.id.TsunamiContentTitle)).setTextColor(buttonFontColor);
      
      /* setup the content arrows */
      // using this click listener for both arrows.
      // simply switches views between daily and hourly on click
      OnClickListener arrowClick = new View.OnClickListener() 
      {
          // Both arrows share this listener and simply toggle between the two sections. The full
          // createView that follows also resets the selected column.
          public void onClick(View v) 
          {
              // if the content was showing daily forecast
              if(sectionId == DAILY_FORECAST_SECTION)
              {
                  // switch to hourly
                  sectionId = HOURLY_FORECAST_SECTION;
                  ActivePane.setActivePane("ForecastHourly");
                  // notify receivers of the pane change
                  EventGenerator.getGenerator().notifyReceivers(new UpdateEvent(this));
              }
              else if(sectionId == HOURLY_FORECAST_SECTION)
              {
                // switch to daily
                  sectionId = DAILY_FORECAST_SECTION;
                  ActivePane.setActivePane("Forecast");
                  // notify receivers of the pane change
                  EventGenerator.getGenerator().notifyReceivers(new UpdateEvent(this));
              }
              // redraw the view with the changes
              createView();

          }
      };
      ((ImageView)layout.findViewById(R.id.TsunamiContentLeftArrow)).setOnClickListener(arrowClick);
      ((ImageView)layout.findViewById(R.id.TsunamiContentRightArrow)).setOnClickListener(arrowClick);
      
      // grab the scroll view
      ScrollView contentScrollView = (ScrollView)layout.findViewById(R.id.TsunamiContentScrollView);
      // turn off the vertical scroll bar
      contentScrollView.setVerticalScrollBarEnabled(false);
      // grab the linear layout that's the only child of the scroll view
      LinearLayout contentContainer = (LinearLayout)contentScrollView.
                                              findViewById(R.id.TsunamiGraphContentLayout);
      // grab the graph view
      graphLayout = (LinearLayout)contentContainer.
                                          findViewById(R.id.TsunamiForecastContentLayout);
      // grab the content below the graph (details/hourly change based on selected bar in graph)
      contentLayout = 
          (LinearLayout)contentContainer.
                                          findViewById(R.id.ContentLayout);
      
      // show an error message if the data failed to load
      if(errorLoading)
      {
          // hide graph and details
          graphLayout.setVisibility(View.INVISIBLE);
          // On a load error the graph and the details are hidden and only the message is added.
          // createGraph and createContentSection do not run.
          contentLayout.setVisibility(View.INVISIBLE);
          // create an error message text view
          TextView noDataMessage = new TextView(this);
          // position the error message 
          LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          // align the text layout to the center
          params.addRule(RelativeLayout.CENTER_IN_PARENT);
          
          params.setMargins(16, 0, 16, 0);
          noDataMessage.setLayoutParams(params);
          noDataMessage.setText(getString(R.string.unable_to_load_data));
          noDataMessage.setTextSize(24);
          noDataMessage.setTextColor(fontColor);
          noDataMessage.setGravity(Gravity.CENTER);
          contentContainer.addView(noDataMessage);
      }
      else
      {
        // Order matters: createGraph sets selectedPeriod and hourlyPeriods, and
        // createContentSection reads both.
        createGraph();
        createContentSection();
          
        // finally check if it's the hourly view and if hourly data is missing
        if(sectionId == TsunamiWeatherActivity.HOURLY_FORECAST_SECTION && 
                (forecast == null || forecast.getForecastPeriods() == null || 
                        forecast.getForecastPeriods()[0].getHourlyForecast() == null))
        {
            // hide graph and details
            graphLayout.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            // create an error message text view
            TextView noDataMessage = new TextView(this);
            // position the error message 
            LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // align the text layout to the center
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            params.setMargins(16, 0, 16, 0);
            noDataMessage.setLayoutParams(params);
            noDataMessage.setText(getString(R.string.no_hourly_forecast));
            noDataMessage.setTextSize(24);
            noDataMessage.setTextColor(fontColor);
            noDataMessage.setGravity(Gravity.CENTER);
            contentContainer.addView(noDataMessage);
        }
      }
      
      // create the header view once
      if(this.header == null)
      {
    	   // The header is created once and re-added on every rebuild. Its 320 x 50 size and
    	   // margins are raw pixels and are not scaled by screen density.
    	   header = new HeaderView(this);
      
		LayoutParams params = new LayoutParams(320, HeaderView.VIEW_HEIGHT);
		
		// align it to the left
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		/* make sure the header is align close to the bottom */
		
		// if the screen is not HVGA or QVGA, assume it's WVGA
		if(!(Util.isScreenHVGA(this) || Util.isScreenQVGA(this)))
		{
			// Both branches pin the header to the bottom left. Only the margins differ: 16 px left
			// and bottom on larger screens, 2 px sides and 4 px bottom on HVGA and QVGA.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(16, 0 , 0, 16);
		}
		else // else the screen is hvga or qvga
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(2, // left margin
                              0, // top 
                              2, // right
                              4);// bottom
		}
		header.setLayoutParams(params);
		
		header.setClickable(true);
	   
      }
      // add the header to the layout
      layout.addView(header);
      
      // if it's hvga or qvga then hide the powered by weatherbug image
      if(Util.isScreenHVGA(this) || Util.isScreenQVGA(this))
      {
          ((ImageView)layout.findViewById(R.id.PoweredByWeatherBug)).
                                                setVisibility(View.INVISIBLE);
      }

      // set the view to the parent layout
      setContentView(layout);
	}
	
	public void createGraph()
	{
        // make sure the forecast data is valid
        if(forecast == null)
        {
            return;
        }
        // get all the forecast periods
        ForecastPeriod[] periods = forecast.getForecastPeriods();
        if(periods == null)
        {
            return;
        }

        if(sectionId == DAILY_FORECAST_SECTION)
        {
            // check to make sure we have at least 6 days of data
            if(periods.length >= 6)
            {
        	    // Every rebuild resets the selection to the first day (id 50). So a column picked
        	    // through changeContentSection is lost when createView runs again, for example
        	    // after a refresh or when data arrives.
        	    selectedPeriod = 50;//value added to hook into layoutid
        	    
        	    if(graphColumns == null)
                {
                    graphColumns = new ArrayList<Bitmap>();
                }
          	
            	// create 6 bar graph columns
                for(int dayNumber = 0; dayNumber < 6; dayNumber++)
                {
            	    // create the graph columnLayout
                    RelativeLayout columnLayout = (RelativeLayout)View.inflate(this, R.layout.tsunami_graph_column_layout, null);
                    // Column ids 50 to 55 are what changeContentSection and createContentSection
                    // subtract 50 from to get a period index. They are also what
                    // graphLayout.findViewById(selectedPeriod) looks up.
                    columnLayout.setId(dayNumber + 50);//value added to hook into layout selections in change method
                    final int newSelection = dayNumber+50;//value added to hook into layout selections in change method
                    columnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) { changeContentSection(newSelection); }
                    });

        			// setup layout
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        			        LinearLayout.LayoutParams.WRAP_CONTENT, 
        			        LinearLayout.LayoutParams.WRAP_CONTENT);
        			
        			// A 10 px gap goes before every column except the first, so six columns use
        			// five gaps.
        			if(dayNumber != 0)
        			{
        			    params.setMargins(10, 0, 0, 0);
        			}
        			
        			columnLayout.setLayoutParams(params);
        			
        			// create the bitmap for the temp hi/lo bar image
                    float barWidth = (float) Util.scaleImageSize(this, 
                            TsunamiWeatherActivity.GRAPH_BAR_WIDTH);
                    float barMaxHeight = (float) Util.scaleImageSize(this, 
                            TsunamiWeatherActivity.GRAPH_BAR_HEIGHT);
                    
                    /* calculate the scale factor
                     * get the default height of all bars
                     * scale the bars so that the max val of a bar(s)
                     * will extend to max height in graph and all other min values
                     * will scale accordingly.
                     * Therefore, try to calculate max(h) - min(l) and divide by row
                     * height to get the scale factor used to scale all the h/l. */
                    double barHeightScale = getBarScaleFactor(periods);
                    
                    // Hi and lo are cut to whole degrees before both the label and the height are
                    // computed. For example, 72.9 is shown and scaled as 72.
                    int barHi = (int)periods[dayNumber].getHi();
                    int barLo = (int)periods[dayNumber].getLow();
                    String bh = String.valueOf(barHi);
                    String bl = String.valueOf(barLo);
                    // calculate the height of the hi (scale it)
                    barHi = (int)((barHi - minLo) * barHeightScale);
                    // Heights are worked out against the unscaled GRAPH_BAR_HEIGHT of 200. They
                    // then pass through the same density scaling as barMaxHeight, so both stay in
                    // the same units.
                    barHi = (int)Util.scaleImageSize(this, barHi);
                    
                    // calculate the height of the lo (scale it)
                    barLo = (int)((barLo - minLo) * barHeightScale);
                    barLo = (int)Util.scaleImageSize(this, barLo);
                    
                    // grab the hi/lo bar view
                    ImageView column =
                        (ImageView) columnLayout.findViewById(R.id.GraphBar);
                    // try to get a scaled width and height according to the screen res
                    Bitmap newColumn = Bitmap.createBitmap((int)barWidth, (int)barMaxHeight, 
                                                           Config.ARGB_8888);
                    // One bitmap is kept per column position across rebuilds, so onDestroy can
                    // recycle them. The previous bitmap at the same index is recycled before it is
                    // replaced.
                    if(graphColumns != null)
                    {
                        if(graphColumns.size() > dayNumber)
                        {
                            // recycle last/previous bitmap before replacing
                            Bitmap temp = graphColumns.get(dayNumber);
                            if(temp != null && !temp.isRecycled())
                            {
                                temp.recycle();
                            }
                            graphColumns.set(dayNumber, newColumn);
                        }
                        else
                        {
                            // add new bitmap to the array
                            graphColumns.add(newColumn);
                        }
                    }
                    
                    // create a canvas
                    Canvas canvas = new Canvas(newColumn);
                    // Center the text.
                    float textX = (barWidth / 2.0f) - (textPaint.measureText(bh) / 2.0f);

                        // verify the day period exists
                        if(periods[dayNumber] != null)
                        {
                            // The hi rectangle runs from the hi height down to the lo height, and
                            // the lo rectangle fills from the lo height to the bottom. A period
                            // without a day part draws only the lo bar and its label.
                            if(periods[dayNumber].isHasDay())
                            {
                                // draw the hi rectangle
                                canvas.drawRect(new RectF(0, barMaxHeight - barHi, barWidth, barMaxHeight - barLo), hiPaint);
                                // draw the square accent
                                if(this.accent != null && !this.accent.isRecycled())
                                {
                                    canvas.drawBitmap(this.accent, 0, barMaxHeight - barHi, null);
                                }
                                // draw the high text
                                textX = (barWidth / 2.0f) - (textPaint.measureText(bh) / 2.0f);
                                // The baseline sits 18 px below the top of the bar, so the 16 px
                                // bold label is drawn inside the bar just under its top edge.
                                float highTextY = (barMaxHeight - barHi) + (18f);
                                canvas.drawText(bh, textX, highTextY, textPaint);
                            }
                        }
                    // draw the lo rectangle
                    canvas.drawRect(new RectF(0, barMaxHeight - barLo, barWidth, barMaxHeight), loPaint);
                    // draw the square accent
                    if(this.accent != null && !this.accent.isRecycled())
                    {
                        canvas.drawBitmap(this.accent, 0, barMaxHeight - barLo, null);
                    }
                    // draw the lo text
                    textX = (barWidth / 2.0f) - (textPaint.measureText(bl) / 2.0f);
                    float lowTextY = (barMaxHeight - barLo) + (18f);
                    canvas.drawText(bl, textX, lowTextY, textPaint);
                    
                    column.setImageBitmap(newColumn);
                    
                    // pick the conditions icon
                    String conditionsImage = "";
                    // Uses the day icon when the period reports day, and the night icon otherwise.
                    if(periods[dayNumber].isDay())
                    {
                        conditionsImage = periods[dayNumber].getDayImageName();
                    }
                    else
                    {
                        conditionsImage = periods[dayNumber].getNightImageName();
                    }
                    
                    // set the label text
                    ((TextView)columnLayout.findViewById(R.id.GraphColumnLabel)).
                        setText(periods[dayNumber].getDayTitle().substring(0,3));
                    
                    // check if this is the selected item
                    if(dayNumber == selectedPeriod - 50)
                    {
                        // set the label color
                        ((TextView)columnLayout.findViewById(R.id.GraphColumnLabel)).
                            setTextColor(this.accentColor);
                    }
                    else
                    {
                        // set the label color
                        ((TextView)columnLayout.findViewById(R.id.GraphColumnLabel)).
                        setTextColor(this.fontColor);
                    }
                    // set the conditions icon
                    ((ImageView)columnLayout.findViewById(R.id.GraphConditionsIcon)).setImageResource(
                            getResources().getIdentifier(conditionsImage, "drawable", 
                            "com.aws.android.tsunami"));
                    
                    // measure the column layout
                    columnLayout.measure(0, 0);
                    
                    // The ring bitmap is 8 px larger than the measured column, which leaves 4 px
                    // around each side.
                    int selectionWidth = columnLayout.getMeasuredWidth()+8;
                    int selectionHeight = columnLayout.getMeasuredHeight()+8;
                    
                    // the selection ring is only drawn on 240 dpi screens
                    if (Util.getScreenDPI(this) == 240) {
                        // selection ring
                        ImageView selectionRing = (ImageView) columnLayout.findViewById(R.id.SelectionImage);
                        
                        // draw selection ring
                        Bitmap selectionBMP = Bitmap.createBitmap(selectionWidth, 
                                selectionHeight, 
                                Config.ARGB_8888);
                        
                        // create a canvas
                        Canvas selectionCanvas = new Canvas(selectionBMP);
                        
                        // draw a rectangle
                        selectionCanvas.drawRect(new RectF(2, selectionHeight-2, selectionWidth-2, 0), selectionPaint);
                                            
                        // set the selection image
                        selectionRing.setImageBitmap(selectionBMP);
                    
                        // adjust visibility according to selected item
                        if (dayNumber == selectedPeriod-50) {
                            selectionRing.setVisibility(View.VISIBLE);
                        }
                        else {
                            selectionRing.setVisibility(View.INVISIBLE);
                        }
                    }
                    // add the graph column to the layout
                    graphLayout.addView(columnLayout);
                }
            }
        }
        else // graph section == HOURLY_FORECAST_SECTION)
        {
            // make sure to have at least 1 day of hours
            if(periods[0] != null && periods[0].getHourlyForecast() != null)
            {
        	    HourlyForecast hourly = periods[0].getHourlyForecast();
        	    
        	    // Rebuilt from the forecast on every hourly graph pass.
        	    hourlyPeriods = new ArrayList<HourlyForecastPeriod>();
        	    
        	    // take up to the first 6 hours of the day
        	    for(int i = 0; i < 6; i++)
        	    {
        	        // Takes min(6, length) periods from day 0, in order.
        	        if(hourly.getPeriods().length > i)
        	        {
        	            // add this period to the list
        	            hourlyPeriods.add(hourly.getPeriods()[i]);
        	        }
        	    }
        	    
        	    // try to get the rest of the hours from day 2
        	    if(hourly.getPeriods().length < 6 && periods.length > 1)
        	    {
        	        // Example: if day 0 has only 4 hourly periods, the first 2 periods of day 1
        	        // fill the list up to 6. When day 0 already has 6 or more, this step is
        	        // skipped.
        	        int nextDayPeriods = 6 - hourly.getPeriods().length;
        	        if(periods[1] != null && periods[1].getHourlyForecast() != null)
        	        {
        	            HourlyForecast nextDayHourly = periods[1].getHourlyForecast();
        	            for(int i = 0; i < nextDayPeriods; i++)
        	            {
        	                hourlyPeriods.add(nextDayHourly.getPeriods()[i]);
        	            }
        	        }
        	    }
        	    
        	    // Every rebuild resets the selection to the first hour (id 60).
        	    selectedPeriod = 60;//value added to hook into layout id
        	    // The hourly graph is drawn only when exactly 6 hours were collected. With fewer
        	    // hours the graph area stays empty.
        	    if(this.hourlyPeriods != null && this.hourlyPeriods.size() == 6)
                {
                    if(graphColumns == null)
                    {
                        graphColumns = new ArrayList<Bitmap>();
                    }
        		    for(int hourNumber = 0; hourNumber < 6; hourNumber++)
        		    {
            			if(this.hourlyPeriods.size() > hourNumber)
            			{
            			    HourlyForecastPeriod period = this.hourlyPeriods.get(hourNumber);
            			    if(period != null)
            			    {
                // create the graph columnLayout
                                    RelativeLayout columnLayout = (RelativeLayout)View.inflate(this, R.layout.tsunami_graph_column_layout, null);
                                    // Hourly column ids are 60 to 65, kept apart from the daily
                                    // ids 50 to 55. changeContentSection and createContentSection
                                    // subtract 60 from them to get an index into hourlyPeriods.
                                    columnLayout.setId(hourNumber + 60);//value added to hook into layout selections in change method
                                    final int newSelection = hourNumber+60;//value added to hook into layout selections in change method
                                    columnLayout.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) { changeContentSection(newSelection); }
                                    });

                    // setup layout
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, 
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    if(hourNumber != 0)
                    {
                        params.setMargins(10, 0, 0, 0);
                    }
                    
                    columnLayout.setLayoutParams(params);
                    
                    // create the bitmap for the temp bar image
                    float barWidth = (float) Util.scaleImageSize(this, 
                            TsunamiWeatherActivity.GRAPH_BAR_WIDTH);
                    float barMaxHeight = (float) Util.scaleImageSize(this, 
                            TsunamiWeatherActivity.GRAPH_BAR_HEIGHT);
                    
                    /* calculate the scale factor
                     * get the default height of all bars
                     * scale the bars so that the max val of a bar(s)
                     * will extend to max height in graph and all other min values
                     * will scale accordingly.
                     * Therefore, try to calculate max(h) - min(l) and divide by row
                     * height to get the scale factor used to scale all the h/l. */
                    double barHeightScale = this.getHourlyBarScaleFactor(this.hourlyPeriods);
                    
                    int barTemp = (int)period.getTemp();
                    // Label text is the temp cut to a whole number, for example 68.7 becomes "68".
                    String temp = ((int)period.getTemp()) + "";
                    
                    // calculate the height of the bar (scale it)
                    barTemp = (int)((barTemp - minLo) * barHeightScale);
                    barTemp = (int)Util.scaleImageSize(this, barTemp);
                    
                    // grab the bar view
                    ImageView column =
                        (ImageView) columnLayout.findViewById(R.id.GraphBar);
                    // try to get a scaled width and height according to the screen res
                    Bitmap newColumn = Bitmap.createBitmap((int)barWidth, (int)barMaxHeight, 
                                                           Config.ARGB_8888);
                    if(graphColumns != null)
                    {
                        if(graphColumns.size() > hourNumber)
                        {
                            // recycle last/previous bitmap before replacing
                            Bitmap graphTemp = graphColumns.get(hourNumber);
                            if(temp != null && !graphTemp.isRecycled())
                            {
                                graphTemp.recycle();
                            }
                            graphColumns.set(hourNumber, newColumn);
                        }
                        else
                        {
                            // add new bitmap to the array
                            graphColumns.add(newColumn);
                        }
                    }
                    
                    // create a canvas
                    Canvas canvas = new Canvas(newColumn);
                    // draw the temp rectangle
                    canvas.drawRect(new RectF(0, barMaxHeight - barTemp, barWidth, barMaxHeight), hiPaint);
                    // draw the square accent
                    if(this.accent != null && !this.accent.isRecycled())
                    {
                        canvas.drawBitmap(this.accent, 0, barMaxHeight - barTemp, null);
                    }
                    // draw the temp text
                    // Center the text.
                    float textX = (barWidth / 2.0f) - (textPaint.measureText(temp) / 2.0f);
                    float highTextY = (barMaxHeight - barTemp) + (18f);
                    canvas.drawText(temp, textX, highTextY, textPaint);
                    
                    column.setImageBitmap(newColumn);
                    
                    // get the conditions icon name
                    String conditionsImage = period.getIconName();
                    
                    // set the label text to the hour of the period (no label for a negative time)
                    long epochTime = period.getTime();
                    String periodLabelText;
                    // A negative time gets no label. The null text leaves the column label empty.
                    if(epochTime < 0)
                    {
                        periodLabelText = null;
                    }
                    else
                    {
                        // shift by the local time zone offset
                        epochTime -= TimeZone.getDefault().getOffset(epochTime);
                        
                        // get the time string
                        periodLabelText = DateUtils.formatDateTime(this,  
                        		epochTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR |
                                DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT);
                        // drop the am/pm part of the string
                        periodLabelText = periodLabelText.substring(0, periodLabelText.length() - 2);
                    }
                    
                    ((TextView)columnLayout.findViewById(R.id.GraphColumnLabel)).
                        setText(periodLabelText);
                    
                    // check if this is the selected item
                    if(hourNumber == selectedPeriod - 60)
                    {
                        // set the label color
                        ((TextView)columnLayout.findViewById(R.id.GraphColumnLabel)).
                            setTextColor(this.accentColor);
                    }
                    else
                    {
                        // set the label color
                        ((TextView)columnLayout.findViewById(R.id.GraphColumnLabel)).
                        setTextColor(this.fontColor);
                    }
                    // set the conditions icon
                    ((ImageView)columnLayout.findViewById(R.id.GraphConditionsIcon)).setImageResource(
                            getResources().getIdentifier(conditionsImage, "drawable", 
                            "com.aws.android.tsunami"));
                    
                    // measure the column layout
                    columnLayout.measure(0, 0);
                    
                    int selectionWidth = columnLayout.getMeasuredWidth()+8;
                    int selectionHeight = columnLayout.getMeasuredHeight()+8;
                    
                    // the selection ring is only drawn on 240 dpi screens
                    if (Util.getScreenDPI(this) == 240) {
                        // selection ring
                        ImageView selectionRing = (ImageView) columnLayout.findViewById(R.id.SelectionImage);
                        
                        // draw selection ring
                        Bitmap selectionBMP = Bitmap.createBitmap(selectionWidth, 
                                selectionHeight, 
                                Config.ARGB_8888);
                        
                        // create a canvas
                        Canvas selectionCanvas = new Canvas(selectionBMP);
                        
                        // draw a rectangle
                        selectionCanvas.drawRect(new RectF(2, selectionHeight-2, selectionWidth-2, 0), selectionPaint);
                                            
                        // set the selection image
                        selectionRing.setImageBitmap(selectionBMP);
                    
                        // adjust visibility according to selected item
                        if (hourNumber == selectedPeriod-60) {
                            selectionRing.setVisibility(View.VISIBLE);
                        }
                        else {
                            selectionRing.setVisibility(View.INVISIBLE);
                        }
                    }
                    // add the graph column layout to the graph section
                    graphLayout.addView(columnLayout);
                }
        			}
        		}
            }
        }
	}
	}
	
	
	/**
	 * Finds the min and max values of the bars that will be used in the hi/lo graph.
	 */
	public double getBarScaleFactor(ForecastPeriod[] periods)
	{
		// the max value that will be displayed in the graph
		int maxHi = 0;
		// The range starts inverted, with minLo at GRAPH_BAR_HEIGHT (200) and maxHi at 0. So only
		// lows below 200 lower minLo, and only highs above 0 raise maxHi. This method also writes
		// the minLo field, which createGraph subtracts from every bar right after the call, so it
		// must run before any bar height is computed.
		minLo = GRAPH_BAR_HEIGHT;
		
		// loop through all 6 forecast periods
		for(int index = 0; index < 6; index++)
		{
			if(periods[index] != null)
			{
				// try to find the max hi (first assume the doubles contain valid info)
				if(periods[index].getHi() != Double.MIN_VALUE)
				{
					if(periods[index].getHi() > maxHi)
					{
						maxHi = (int)periods[index].getHi();
					}
				}
				// try to find the min lo (assume the doubles contain valid info)
				if(periods[index].getLow() != Double.MIN_VALUE)
				{
					if(periods[index].getLow() < minLo)
					{
						minLo = (int)periods[index].getLow();
					}
				}
			}
		}
		
		/* add a 1/3rd of the hi range (hi - lo)
		 * this will be used to shift the top and bottom of the graph "ceiling" */
		int scaleDifference = maxHi - minLo;
		// The range is padded by a third of its span on both ends, so no bar touches the bottom or
		// the top. Example: highest hi 80 and lowest lo 50 give a span of 30. minLo becomes 40 and
		// maxHi becomes 90, and the factor is 200 / 50 = 4.0. A hi of 80 then draws (80 - 40) * 4
		// = 160 units tall. If every value is equal the divisor is 0. The float division then
		// gives infinity, and each bar works out to (int) NaN, which is 0.
		minLo -= (scaleDifference /3);
		maxHi += (scaleDifference /3);
		
		// return the range of vertical values being graphed
		return (float) TsunamiWeatherActivity.GRAPH_BAR_HEIGHT / (maxHi - minLo);
	}
	
	/**
	 * Gets the max and min values from the given hours and returns a scale factor.
	 * 
	 * @param hours 6 hours worth of data
	 * @return the hourly scale factor
	 */
	public double getHourlyBarScaleFactor(ArrayList<HourlyForecastPeriod> hours)
	{
		// the max value that will be displayed in the graph
		int maxTemp = 0;
		minLo = GRAPH_BAR_HEIGHT;
		
		// loop through all 6 hourly periods
		for(int index = 0; index < 6; index++)
		{
			// Reads indexes 0 to 5, so the list must hold at least 6 entries. The caller only
			// calls this when hourlyPeriods.size() is exactly 6. A null entry or a
			// Double.MIN_VALUE temp is left out of the range.
			if(hours.get(index) != null &&
			        hours.get(index).getTemp() != Double.MIN_VALUE)
			{
				if(hours.get(index).getTemp() > maxTemp)
				{
					maxTemp = (int)hours.get(index).getTemp();
				}
				if(hours.get(index).getTemp() < minLo)
				{
					minLo = (int)hours.get(index).getTemp();
				}
			}
		}
		
		int scaleDifference = maxTemp - minLo;
		// Unlike the daily graph, the hourly range is padded by the full span on both ends.
		// Example: temps from 60 to 72 give a span of 12, so minLo is 48 and maxTemp is 84. The
		// factor is 200 / 36, about 5.56, so a 72 draws (72 - 48) * 5.56, about 133 units tall.
		minLo -= (scaleDifference);
		maxTemp += (scaleDifference);
		
		// return the range of vertical values being graphed
		return (float) TsunamiWeatherActivity.GRAPH_BAR_HEIGHT / (maxTemp - minLo);
	}

	/**
	 * Changes the selected content item to be the one at the given new column id.
	 * 
	 * @param newColumn the new column id (either daily or hourly).
	 */
	public void changeContentSection(int newColumn)
	{
		// remove selection from the old column
        View column = graphLayout.findViewById(selectedPeriod);
        // turn off the label text
        ((TextView) column.findViewById(R.id.GraphColumnLabel)).
            setTextColor(fontColor);
        ((ImageView) column.findViewById(R.id.SelectionImage)).setVisibility(View.INVISIBLE);
        
        // add selection to the new column
        column = graphLayout.findViewById(newColumn);
        // turn on the label text
        ((TextView) column.findViewById(R.id.GraphColumnLabel)).
            setTextColor(accentColor);
        ((ImageView) column.findViewById(R.id.SelectionImage)).setVisibility(View.VISIBLE);
       
        // save the newly selected column
        selectedPeriod = newColumn;

        // update the content area so that the details item is current
        createContentSection();
	}
	
	/**
	 * Depends on selectedPeriod and hourlyPeriods as left by createGraph, so createView calls it
	 * after createGraph.
	 */
	public void createContentSection()
	{
		// remove any content contained in the content layout
        contentLayout.removeAllViews();
        
        if(sectionId == DAILY_FORECAST_SECTION)
        {
            // The daily detail index is the selected column id minus 50. Anything outside the
            // range falls back to the first period.
            int forecastIndex = selectedPeriod - 50;
            if(forecastIndex < 0 || forecastIndex > 6)
            {
                forecastIndex = 0;
            }

            // create content layout and add it to the content layout
            RelativeLayout detailsLayout = (RelativeLayout)View.inflate(this, R.layout.daily_forecast_layout, null);
            
            // grab the details title layout
            LinearLayout textLayout = (LinearLayout)detailsLayout.findViewById(R.id.DayForecastTitleLayout);
            
            // verify forecast data is valid
            if(forecast != null)
            {
                ForecastPeriod[] periods = forecast.getForecastPeriods();
                // Details are filled only when this bounds check on the index passes. Otherwise
                // the inflated layout is added with its default content.
                if(periods != null && periods.length > 0 && periods.length > forecastIndex)
                {
                    // set the day title
                    ((TextView)textLayout.findViewById(R.id.DetailsDayTitle)).setText(periods[forecastIndex].getDayTitle());
                    ((TextView)textLayout.findViewById(R.id.DetailsDayTitle)).setTextColor(fontColor);
                    ((TextView)textLayout.findViewById(R.id.DetailsDayTitle)).setTypeface(Typeface.DEFAULT_BOLD);
                    
                    // set the date
                    long dayInMillis = System.currentTimeMillis() + (86400000 * forecastIndex);
                    String dateString = DateUtils.formatDateTime(this, dayInMillis, 
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | 
                            DateUtils.FORMAT_NUMERIC_DATE);
                    ((TextView)textLayout.findViewById(R.id.DetailsDate)).setText(dateString);
                    ((TextView)textLayout.findViewById(R.id.DetailsDate)).setTextColor(fontColor);
                    
                    // only if the period has day forecast
                    if(periods[forecastIndex].isHasDay())
                    {
                        // grab the day details layout
                        RelativeLayout hiLayout = (RelativeLayout)detailsLayout.findViewById(R.id.HiLayout);
                        
                        // grab the daily conditions image and set it.
                        String dayIcon = periods[forecastIndex].getDayImageName();
                        // A null icon name leaves the layout's default image in place. The same
                        // applies to the night icon below.
                        if(dayIcon != null)
                        {
                            ((ImageView)hiLayout.findViewById(R.id.HiConditionsIcon)).
                                setImageResource(getResources().getIdentifier(dayIcon, 
                                        "drawable", "com.aws.android.tsunami"));
                        }
                        
                        // set the hi temp
                        ((TextView)hiLayout.findViewById(R.id.HiText)).
                            setText(periods[forecastIndex].getHiAsFormattedString());
                        ((TextView)hiLayout.findViewById(R.id.HiText)).setTextColor(Color.parseColor("#B80B29"));
                        ((TextView)hiLayout.findViewById(R.id.HiText)).setTypeface(Typeface.DEFAULT_BOLD);
                        // set the daily forecast text
                        ((TextView)hiLayout.findViewById(R.id.HiForecastText)).
                            setText(periods[forecastIndex].getDayForecast());
                        ((TextView)hiLayout.findViewById(R.id.HiForecastText)).setTextColor(fontColor);
                    }
                    // only if the period has night forecast
                    if(periods[forecastIndex].isHasNight())
                    {
                        // grab the nightly details layout
                        RelativeLayout lowLayout = (RelativeLayout)detailsLayout.findViewById(R.id.LowLayout);
                        // grab the night conditions image and set it.
                        String nightIcon = periods[forecastIndex].getNightImageName();
                        if(nightIcon != null)
                        {
                            ((ImageView)lowLayout.findViewById(R.id.LowConditionsIcon)).
                                setImageResource(getResources().getIdentifier(nightIcon, 
                                        "drawable", "com.aws.android.tsunami"));
                        }
                        // set the low
                        ((TextView)lowLayout.findViewById(R.id.LowText)).
                            setText(periods[forecastIndex].getLowAsFormattedString());
                        ((TextView)lowLayout.findViewById(R.id.LowText)).setTextColor(Color.parseColor("#1D45BF"));
                        ((TextView)lowLayout.findViewById(R.id.LowText)).setTypeface(Typeface.DEFAULT_BOLD);
                        // set the night forecast text
                        ((TextView)lowLayout.findViewById(R.id.LowForecastText)).
                            setText(periods[forecastIndex].getNightForecast());
                        ((TextView)lowLayout.findViewById(R.id.LowForecastText)).setTextColor(fontColor);
                    }
                }
                // add the details layout to the content layout
                contentLayout.addView(detailsLayout);
            }
        }
        else // it's hourly
        {
            // create and grab an hourly details layout
            RelativeLayout detailsLayout = (RelativeLayout)View.inflate(this, R.layout.hourly_forecast_layout, null);
            
            // verify the selected hour is valid
            int forecastIndex = selectedPeriod - 60;
            // Keeps the index within the six hourly columns, 0 to 5.
            if(forecastIndex < 0 || forecastIndex > 5)
            {
                forecastIndex = 0;
            }
            
            // verify data is valid
            if(forecast != null)
            {
                // The hourly details come from hourlyPeriods, which createGraph builds. The
                // forecast check only decides whether the details layout is added.
                if(this.hourlyPeriods != null && this.hourlyPeriods.size() > forecastIndex)
                {
                    // get the selected column information
                    HourlyForecastPeriod selectedHour = this.hourlyPeriods.get(forecastIndex);
                    if(selectedHour != null)
                    {
                        // set the hourly details info
                        ((TextView)detailsLayout.findViewById(R.id.HourlyTempLabel)).setTextColor(this.fontColor);
                        // temperature
                        ((TextView)detailsLayout.findViewById(R.id.HourlyTemp)).setText(
                                selectedHour.getTempAsFormattedString());
                        ((TextView)detailsLayout.findViewById(R.id.HourlyTemp)).setTextColor(this.fontColor);
                        // feelslike
                        (((TextView)detailsLayout.findViewById(R.id.HourlyFeelsLikeLabel))).setTextColor(this.fontColor);
                        (((TextView)detailsLayout.findViewById(R.id.HourlyFeelsLike))).setText(
                                selectedHour.getFeelsLikeAsFormattedString());
                        (((TextView)detailsLayout.findViewById(R.id.HourlyFeelsLike))).setTextColor(this.fontColor);
                        // chance of
                        (((TextView)detailsLayout.findViewById(R.id.HourlyChanceOfPrecipLabel))).setTextColor(this.fontColor);
                        (((TextView)detailsLayout.findViewById(R.id.HourlyChanceOfPrecip))).setText(
                                selectedHour.getChance() + SYMBOL_PERCENT);
                        (((TextView)detailsLayout.findViewById(R.id.HourlyChanceOfPrecip))).setTextColor(this.fontColor);
                        // humidity
                        (((TextView)detailsLayout.findViewById(R.id.HourlyHumidityLabel))).setTextColor(this.fontColor);
                        (((TextView)detailsLayout.findViewById(R.id.HourlyHumidity))).setText(
                                selectedHour.getHumidity() + SYMBOL_PERCENT);
                        (((TextView)detailsLayout.findViewById(R.id.HourlyHumidity))).setTextColor(this.fontColor);
                        // wind
                        (((TextView)detailsLayout.findViewById(R.id.HourlyWindLabel))).setTextColor(this.fontColor);
                        (((TextView)detailsLayout.findViewById(R.id.HourlyWind))).setText(
                                selectedHour.getWindAsFormattedString() + " " + selectedHour.getWindDirection());
                        (((TextView)detailsLayout.findViewById(R.id.HourlyWind))).setTextColor(this.fontColor);
                    }
                }
                // add the details layout to the content layout
                contentLayout.addView(detailsLayout);
            }
        }
	}

	/**
	 * Releases the resources held by this activity.
	 */
	@Override
	public void onDestroy()
	{
		// Unregistering keeps clock events from reaching this activity after it is gone. The
		// accent and column bitmaps are recycled after it is unregistered.
		super.onDestroy();
		
		EventGenerator generator = EventGenerator.getGenerator();
        if(generator != null)
        {
        	generator.removeEventReceiver(this);
        }
        
        if(this.accent != null && !this.accent.isRecycled())
        {
            this.accent.recycle();
        }
        
        if(this.graphColumns != null)
        {
            Bitmap temp = null;
            for(int index = 0; index < graphColumns.size(); index++)
            {
                temp = graphColumns.get(index);
                if(temp != null && !temp.isRecycled())
                {
                    temp.recycle();
                }
            }
        }
        
        // Clears the global context set in onCreate.
        AndroidContext.setTsunamiContext(null);
	}

	@Override
	public void onRequestComplete(Request request) 
	{
		// Assumes an error until a DataRequest comes back without one. A null request, or one of
		// another type, therefore shows the error message.
		this.errorLoading = true;
		
		if(request != null && request instanceof DataRequest)
		{
			DataRequest dataRequest = (DataRequest)request;
			
			if(!request.hasError())
			{
			    // The data fields are set on the calling thread. The rebuild is posted to the
			    // handler, which was created with the activity on the main thread, so view changes
			    // run there.
			    live = dataRequest.getLive();
                forecast = dataRequest.getForecast();
                alerts = dataRequest.getAlerts();
				this.errorLoading = false;
				// update the view
				handler.post(new Runnable()
		            {
						public void run() 
		                {
		                    createView();
		                }
		            });
			}
		}
		
		// Rebuilds with errorLoading still set, so createView shows the unable-to-load message
		// instead of the graph.
		if(this.errorLoading)
		{
		    handler.post(new Runnable()
            {
				public void run() 
                {
                    createView();
                }
            });
		}
	}

	@Override
	public void handleEvent(Event event) 
	{
		// A clock tick only updates the time and AM/PM text and does not rebuild the layout.
		// FORMAT_12HOUR with FORMAT_CAP_AMPM makes the string end with the two-letter marker split
		// off below.
		if(event instanceof ClockUpdateEvent)
		{
            // get the time string
            String displayTime = DateUtils.formatDateTime(this,  
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | 
                    DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM);
            // pull the ampm part out of the string
            String ampm = displayTime.substring(displayTime.length() - 2);
            // pull the time part out of the string
            displayTime = displayTime.substring(0, displayTime.length() - 2);
            
            // set the AMPM
            if(this.clockAMPM != null)
            {
                this.clockAMPM.setText(ampm);
                this.clockAMPM.setTextColor(this.accentColor);
            }
            // set the time
            if(this.clockTime != null)
            {
                this.clockTime.setText(displayTime);
                this.clockTime.setTextColor(this.accentColor);
            }
		}
	}
}
