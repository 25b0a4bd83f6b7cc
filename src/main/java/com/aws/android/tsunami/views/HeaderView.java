package com.aws.android.tsunami.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.aws.android.lib.ActivePane;
import com.aws.android.lib.AndroidDonutFunctionLoader;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.main.UpdateEvent;
import com.aws.android.tsunami.R;
import com.aws.android.tsunami.skin.TsunamiSkinManager;
import com.aws.me.lib.data.Location;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.device.Util;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.manager.prefs.PreferencesManager;

/**
 * This view contains the header webview component.
 * 
 *
 */
public class HeaderView extends RelativeLayout implements EventReceiver {
        
        /** The height of the view. */
        public static final int VIEW_HEIGHT = 50;
        
        /**
         * Parameter name for weather data city.
         */
        private static final String PARAM_DATA_CITY = "wci=";
        
        /**
         * Parameter name for weather data state.
         */
        private static final String PARAM_DATA_STATE = "wst=";
        
        /**
         * Parameter name for weather data country.
         */
        private static final String PARAM_DATA_COUNTRY = "wco=";
        /**
         * Parameter name for weather data zip.
         */
        private static final String PARAM_DATA_ZIP = "wzc=";
        
        /**
         * Parameter name for the user's city.
         */
        private static final String PARAM_USER_CITY = "gci=";
        
        /**
         * Parameter name for the user's state.
         */
        private static final String PARAM_USER_STATE = "gst=";
        
        /**
         * Parameter name for the user's country.
         */
        private static final String PARAM_USER_COUNTRY = "gco=";
        
        /**
         * Parameter name for the user's zip.
         */
        private static final String PARAM_USER_ZIP = "gzc=";
        
        
        /**
         * Parameter name for the application.
         */
        private static final String PARAM_APPLICATION = "ap=";
        
        /**
         * Parameter name for the application version.
         */
        private static final String PARAM_VERSION = "v=";
        
        private static final String PARAM_CARRIER = "ca=";
        
        private static final String PARAM_OS = "os=";
        
        private static final String PARAM_DEVICE = "de=";
        
        /** PARAM_SKIN_ID : define skin id parameter */
        private static final String PARAM_SKIN_ID = "sid=";
        
        /** PARAM_SKIN_Name: define skin name parameter */
        private static final String PARAM_SKIN_NAME = "sn=";
        
        /**
         * Tells what kind of page we're on.
         */
        private static final String PARAM_PAGE = "page=";
        
        /**
         * Parameter width.
         */
        private static final String PARAM_WIDTH = "width=320";
        
        /**
         * Parameter height.
         */
        private static final String PARAM_HEIGHT = "height=" + VIEW_HEIGHT;
        
        /**
         * Parameter name for the user id.
         */
        private static final String PARAM_USER_ID = "ui=";
        
        /**
         * Value for the application. See PARAM_APPLICATION.
         */
        private static final String VALUE_APPLICATION = "Typhoon";
        
        /**
         * Parameter background color.
         */
        private static final String VALUE_BACKGROUND_COLOR = "232368";
        
        
        /**
         * Parameter background color.
         */
        private static final String PARAM_BACKGROUND_COLOR = "c=";
        
        /** There was no error */
        private static final int ERROR_NONE = 0;
        
        /** Object used to get telephony data */
        private TelephonyManager telephonyManager;
        
        /** The error, if any, that the webivew generated last */
        private int error = ERROR_NONE;
        
        /** The index of our webview in this layout  */
        private int webViewIndex;
        
        /**
         * Class constructor
         * @param context The view context.
         */
        public HeaderView(Context context) {
                super(context);
                telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        EventGenerator.getGenerator().addEventReceiver(this);
                        // generate the web view
                        WebView webView = new WebView(context);
                        
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            			
            			//Check if Android 1.6 +, DPI is 240, set the webview zoom
	        	        if(Integer.parseInt(Build.VERSION.SDK) >= 4 &&
	         	        		Util.getScreenDPI(context) == 240)
	        	        	AndroidDonutFunctionLoader.setWebViewZoom(webView);
                        
                        
                        webView.setBackgroundResource(R.drawable.weatherbug_blue);
                        LayoutParams params = new LayoutParams(320, VIEW_HEIGHT);
                        params.setMargins(0, 0, -10, 0);
                        webView.setLayoutParams(params);                        
                        // set a webclient to handle ad clicks and load errors.
                        webView.setWebViewClient(new WebClient());
                        addView(webView);
                        webViewIndex = getChildCount() - 1;
                               
                        webView.setVisibility(View.INVISIBLE);
                        loadUrl();
        }
        
        private WebView getWebView() {
                return (WebView) getChildAt(webViewIndex);
        }
        
        public void onDestroy() {
                getWebView().destroy();
        }
        
        /* (non-Javadoc)
         * @see com.aws.android.lib.event.EventReceiver#handleEvent(com.aws.android.lib.event.Event)
         */
        public void handleEvent(Event event) {
                if (event instanceof UpdateEvent) {
                        new Thread(new Runnable() {
                                public void run()
                                {
                                        loadUrl();
                                }                                       
                        }).start();
                }
        }
        
        /**
         * Builds a url string by concatenating various parameters and values.
         * @return A url string.
         */
        private String buildUrlString() {
                String url = PreferencesManager.getManager().getAdsLink();
                if (url == null)
                    url = "http://ads.example/Pub/AndroidClock.aspx";
                
                url += "?";
                
                url += PARAM_BACKGROUND_COLOR + VALUE_BACKGROUND_COLOR;
                
                // Add data city, state, zip, and country.
                Location weather = LocationManager.getManager().getCurrentLocation();
                if (weather != null) {
                    if (weather.getCity() != null) 
                        url += "&" + PARAM_DATA_CITY + weather.getCity();
                    
                    if (weather.getState() != null)
    		            url += "&" + PARAM_DATA_STATE + weather.getState();
    		        
                    if (weather.getZipCode() != null)
    		            url += "&" + PARAM_DATA_ZIP + weather.getZipCode();
    		        
                    if (weather.getCountry() != null)
                            url += "&" + PARAM_DATA_COUNTRY + weather.getCountry();
                    
                }        
                
                // Add user city, state, zip, and country.
                Location[] locationsList = LocationManager.getManager().getSavedLocations();
                if (locationsList.length > 0 && LocationManager.getManager().isMyLocation(locationsList[0])) {
                    Location location = locationsList[0];
                    if (location.getCity() != null) {
                            url += "&" + PARAM_USER_CITY;
                            url += location.getCity();
                    }
                    if (location.getState() != null) {
                            url += "&" + PARAM_USER_STATE;
                            url += location.getState();
                    }
                    if (location.getZipCode() != null) {
                            url += "&" + PARAM_USER_ZIP;
                            url += location.getZipCode();
                    }
                    if (location.getCountry() != null) {
                            url += "&" + PARAM_USER_COUNTRY;
                            url += location.getCountry();
                    }
                }
                
                // Add page
                url += "&" + PARAM_PAGE + ActivePane.getActivePane();
                
                // Add Params
                url+="&" + PARAM_WIDTH;
                url+="&" + PARAM_HEIGHT;
                
                // Create storage for UserId
                Storage storage = new Storage("command.txt");
                url+="&" + PARAM_USER_ID + storage.getString("command");
                
                // Add application and version
                url += "&" + PARAM_APPLICATION + VALUE_APPLICATION;
                
                String version = Util.getAppVersionString();
                url += "&" + PARAM_VERSION + version;
                
                // Add OS
                url += "&" + PARAM_OS + Build.VERSION.RELEASE + "-" + Build.ID;
                
                // Add Carrier
                String carrier = telephonyManager.getNetworkOperatorName();
                url += "&" + PARAM_CARRIER + carrier;
                
                // Add Device
                url += "&" + PARAM_DEVICE + Build.MODEL;

                url += "&" + PARAM_SKIN_ID + TsunamiSkinManager.getManager(getContext()).getSkinId();
                url += "&" + PARAM_SKIN_NAME + TsunamiSkinManager.getManager(getContext()).getSkinName();
                
                LogImpl.getLog().debug("Ad URL is: " + url);
                
                return url;
        }
        
        /**
         * Resets the error state, then builds the ad url on a background thread and loads it in the
         * webview on the UI thread, the only thread a WebView may be called on.
         */
                private void loadUrl() {
                        // There wasn't an error when running this code. The error might be set when the page finishes
                        error = ERROR_NONE;
                        new Thread(new Runnable() {
                                public void run() {
                                try {
                                        final String url = buildUrlString();
                                        post(new Runnable() {
                                                public void run() {
                                                        getWebView().loadUrl(url);
                                                }
                                        });
                                } catch (Exception e) {
                                }
                                }
                        }).start();
                }
        class WebClient extends WebViewClient {
                /** 
                 * Opens links that are not from the ad server in the external browser.
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Launch the external browser if it's not from the ad server.
                            if (url != null ) {
                            if(PreferencesManager.getManager().getAdsLink()!=null
                                    && !url.startsWith(PreferencesManager.getManager().getAdsLink())){
                                LogImpl.getLog().debug("Launching Ad: " + url);
                                
                                EventGenerator generator = EventGenerator.getGenerator();                        	
                                if (generator != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        getContext().startActivity(intent);
                                }
                                
                                // Change the ad
                                loadUrl();
                                return true;
                            }
                        }
                        return false;
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                        //if there's no error show the webview
                        if (error == ERROR_NONE) {
                                getWebView().setVisibility(View.VISIBLE);
                                getWebView().clearFocus();
                        }
                        else
                                getWebView().setVisibility(View.INVISIBLE); //Permanent until refresh.
                }
                
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // If the ad creates an error, make it go away!
                        error = errorCode;
                }
        }
}
