package com.aws.android.lib.view.views.tabbedview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aws.android.lib.AndroidDonutFunctionLoader;
import com.aws.me.lib.device.Util;

import java.util.ArrayList;

/**
 * TabManager is a manager which manages the various tabs by organizing
 * the holding the views inside the manager view. With this class, it
 * is possible to define where the tabs will live by using
 * <code>setTabLocation()</code>.
 * <p>
 * The tabs are added in a sequence and when calling the method
 * <code>addTab()</code>, it will add the specified tab in the next
 * sequence and place it into the associated tab location.
 * <p>
 * <b>Usage</b>
 * <ul>
 * <li>First: Create an instance of TabManager
 * <li>Add each tab object by calling <code>addTab()</code>
 * <li>Set the tab location by calling <code>setTabLocation()</code>
 * <li>Finally, get the view by calling <code>getView()</code> and
 * adding the manager into a given parent view.
 * </ul>
 */
public class TabManagerView implements View.OnTouchListener {
	/** The arguments by which to display this view as a dialog */
	public final static int WINDOW_TYPE_DIALOG = 0;
	/** The arguments by which to display this view as a full screen
	 view */
	public final static int WINDOW_TYPE_FULLSCREEN = 1;

	// This will define where we want the tabs to be placed
	public final static int TABLOCATIONTOP = 0;
	public final static int TABLOCATIONBOTTOM = 1;

	// Will define the content's placement
	public final static int CONTENT_LAYOUT_CENTER = 0;
	public final static int CONTENT_LAYOUT_LEFT = 1;

	private Context context;

	// Maintain a list of tabs
	private ArrayList<Tab> tabs = new ArrayList<Tab>();
	private int currentTabIndex = 0; // Keeper of where we are in the tab index
	private int oldTabIndex = 0; // Keeper of where we came from in the tab index
	private LinearLayout managerLayout;
	private LinearLayout tabLayout; // Used to hold all tabs
	private LinearLayout.LayoutParams tabLayoutParams;
	private LinearLayout.LayoutParams leftTabParams;
	private BitmapDrawable borderImage; // The image for the border

	// The maximum margin we will have
	private final int DIALOG_MARGIN = 0;
	private final int FULLSCREEN_MARGIN = 8;

	private int windowMargin;	// The margin we will use on the window
	private int tabLocation = 0; // Where the tabs will go
	private int contentLayout = 0; // Where content is placed

	private int screenWidth; // Width of the screen
	private int screenHeight; // Height of the screen

	/**
	 * Constructor
	 *
	 * <p>
	 * The view will automatically account for different screen
	 * sizes and densities.
	 *
	 * @param context the parent's context
	 * @param windowType the arguments by which to display this view
	 * as a dialog or full screen view
	 
	 * @see #WINDOW_TYPE_DIALOG
	 * @see #WINDOW_TYPE_FULLSCREEN
	 */
	public TabManagerView(Context context, int windowType) {

		switch (windowType) {
		case WINDOW_TYPE_DIALOG:
			windowMargin = (int)(DIALOG_MARGIN * Util.getScreenDensity(context));
			screenWidth = 0;
			screenHeight = 0;
			break;

		case WINDOW_TYPE_FULLSCREEN:
			windowMargin = (int)(FULLSCREEN_MARGIN * Util.getScreenDensity(context));
			screenWidth = (int)Util.getScreenWidth(context);
			screenHeight = (int)(Util.getScreenHeight(context) - 25 * Util.getScreenDensity(context));
			break;

		}

		// Just set everything one way
		windowMargin = (int)(FULLSCREEN_MARGIN * Util.getScreenDensity(context));
		// For example, 480 px wide at density 1.5 gives 480 - 75 = 405.
		screenWidth = (int)(Util.getScreenWidth(context) - 50 * Util.getScreenDensity(context));
		// An 800 px tall screen at density 1.5 gives 800 - 150 = 650. getView then subtracts
		// another 150 for its layout height, giving 500.
		screenHeight = (int)(Util.getScreenHeight(context) - 100 * Util.getScreenDensity(context));
		this.context = context;
	}

	/**
	 * Called to add a tab to the tab manager
	 *
	 * @param newTab the tab to add to the manager
	 */
	public void addTab(Tab newTab) {
		tabs.add(newTab);
	}

	/**
	 * Sets the tab index to start out on
	 *
	 * @param tabToShow the 0 based index of the tab to show
	 */
	public void setInitialTab(int tabToShow) {
		// The index is not checked against the tab count here; it must be valid by the time
		// getView runs.
		currentTabIndex = tabToShow;
	}

	/**
	 * Sets the location of the tab, which is TABLOCATIONTOP default
	 *
	 * @param location sets the location of the tabs (defaults to top)
	 */
	public void setTabLocation(int location) {
		// Any other value is ignored and the previous location is kept.
		switch (location) {
		case TABLOCATIONTOP:
			tabLocation = TABLOCATIONTOP;
			break;
		case TABLOCATIONBOTTOM:
			tabLocation = TABLOCATIONBOTTOM;
			break;
		}
	}

	/**
	 * Sets where the content will be placed on the screen
	 *
	 * @param contentPosition the position to set the content at
	 * (defaults to CENTER)
	 */
	public void setContentPosition(int contentPosition) {
		// Any other value is ignored and the previous placement is kept.
		switch (contentPosition) {
		case CONTENT_LAYOUT_CENTER:
		contentLayout = CONTENT_LAYOUT_CENTER;
		break;
		case CONTENT_LAYOUT_LEFT:
		contentLayout = CONTENT_LAYOUT_LEFT;
		break;
		}
	}


	// Parses through the tabs and finds out what screen we just touched
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Within this method tabLocation names the local left edge, not the tab placement field.
		int touchX, tabLocation; // The location we touch and the tab's left edge

		// What to do
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lets go through the tabs and find where it stops
			touchX = (int)event.getX();
			// Saved before the loop so updateContentView can find the tab and content to replace.
			oldTabIndex = currentTabIndex; // Save off where we were
			tabs.get(oldTabIndex).setSelected(false);
			// Loop through our list and find out where we are
			for (int i = 0; i< tabs.size(); i++) {
				tabLocation = tabLayout.getChildAt(i).getLeft();
				// Both edges are exclusive; a touch that lands in no tab leaves currentTabIndex
				// unchanged.
				if (tabLocation < touchX &&
						(tabLocation+tabLayout.getChildAt(i).getWidth()) > touchX) {
					currentTabIndex = i; // Set new location
					tabs.get(i).setSelected(true);
					break;
				}
			}

			// No use in updating this if we don't have to
			if (oldTabIndex != currentTabIndex)
				updateContentView();

			// Returning true for every event also consumes ACTION_DOWN, which Android requires
			// before it delivers the matching ACTION_UP to this listener.
			return true;
		}

		return true;
	}

	/**
	 * Use this when getting the size of the contents of the window
	 *
	 * @return the width of the view
	 */
	public int getMeasuredWidth() {
		// measureContentViews does nothing, so this returns the width fixed in the constructor.
		measureContentViews();
		return screenWidth;
	}

	/**
	 * Use this when getting the size of the contents of the window
	 *
	 * @return the height of the view
	 */
	public int getMeasuredHeight() {
		measureContentViews();

		return screenHeight;
	}

	// Returns the view of the manager
	/**
	 * Gets the calculated view as a View object
	 *
	 * @return view
	 */
	public View getView() {
		managerLayout = new LinearLayout(context); // Put everything into this
		// Prepare some layout settings
		measureContentViews();
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int)(screenWidth + 20 * Util.getScreenDensity(context)), (int)(screenHeight - 100 * Util.getScreenDensity(context)));
		parms.setMargins(0, (int)(40 * Util.getScreenDensity(context)), 0, 0);
		managerLayout.setOrientation(LinearLayout.VERTICAL);
		managerLayout.setPadding(0, 0, 0 ,2); // The background around the border
		managerLayout.setLayoutParams(parms);
		if (contentLayout == CONTENT_LAYOUT_CENTER) {
			managerLayout.setGravity(Gravity.CENTER_HORIZONTAL);    
		}

		// Start creating
		createTabRow();

		// Top placement stacks tabs, then content, with the rounded border as background. Bottom
		// placement puts content first, then a divider, then tabs, with no border.
		if (tabLocation == TABLOCATIONTOP) {
			managerLayout.addView(tabLayout);
			createContentBorder();
			managerLayout.setBackgroundDrawable(borderImage);
			// This throws if no tabs were added or the initial index is out of range, so addTab
			// and setInitialTab must come before getView.
			addContent(tabs.get(currentTabIndex).getContent()); // Add the one in sequence
		} else {
			addContent(tabs.get(currentTabIndex).getContent()); // Add the one in sequence
			ImageView divider = new ImageView(context);
			divider.setImageResource(android.R.drawable.divider_horizontal_bright );
			LinearLayout.LayoutParams dparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dparms.setMargins(0,(int)(3 * Util.getScreenDensity(context)), 0, 1);
			managerLayout.addView(divider, dparms);
			managerLayout.addView(tabLayout);
		}

		return managerLayout;
	}

	// Refreshes the tabs and swaps in the content of the selected tab
	private void updateContentView() {
		updateTabs();
		// Tabs are rebuilt first, then the old content is swapped for the selected one.
		managerLayout.removeView(tabs.get(oldTabIndex).getContent());
		addContent(tabs.get(currentTabIndex).getContent());
	}

	// Updates tabs
	private void updateTabs() {
		// Each tab is removed and rebuilt at the same index, so the other children keep their
		// positions and the new view reflects the changed selection.
		tabLayout.removeViewAt(oldTabIndex);
		// By precedence this is (screenWidth / count) - (windowMargin / 2). With 405 px, 3 tabs
		// and a 12 px margin that is 135 - 6 = 129.
		addTab(tabs.get(oldTabIndex).getTab(screenWidth / tabs.size()-windowMargin / 2), oldTabIndex);
		tabLayout.removeViewAt(currentTabIndex);
		addTab(tabs.get(currentTabIndex).getTab(screenWidth / tabs.size() - windowMargin / 2), currentTabIndex);
	}

	// Content views are not measured; the sizes set in the constructor are kept
	private void measureContentViews() {
	}

	// Same as creating the tab but places it in a container and does info like that
	private void createTabRow() {

		// Enable the initial tab to be selected initially
		if (tabs.size() > 0) {
			// The tab chosen through setInitialTab is marked selected here.
			tabs.get(currentTabIndex).setSelected(true);
		}

		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.setMargins((int)(5 * Util.getScreenDensity(context)), 0, (int)(5 * Util.getScreenDensity(context)), 0);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setLayoutParams(parms);

		// Only size the tabs if each of them fits in at least 64 pixels
		if (tabs.size() * 64 <= screenWidth) {
			if (tabs.size() > 1) {
				tabLayoutParams = new LinearLayout.LayoutParams(screenWidth / tabs.size()-windowMargin,  LinearLayout.LayoutParams.WRAP_CONTENT);
				// The -5 overlap is in raw pixels and is not scaled by density.
				tabLayoutParams.leftMargin = -5;
				leftTabParams = new LinearLayout.LayoutParams(screenWidth / tabs.size()-windowMargin,  LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				// A single tab only ever goes in at index 0, so tabLayoutParams is not needed.
				leftTabParams = new LinearLayout.LayoutParams(screenWidth - windowMargin,  LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		} else {
			// Too narrow to size the tabs, so they wrap their content
			tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			leftTabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		// Add the tabs
		for(int i = 0; i < tabs.size(); i++) {
			if (tabs.size() > 1) {
				addTab(tabs.get(i).getTab(screenWidth / tabs.size()-windowMargin), i);
			} else {
				addTab(tabs.get(i).getTab(screenWidth-windowMargin), i);
			}
		}

		tabLayout.setOnTouchListener(this);
	}

	// Adds the tab in order
	void addTab(View tab, int tabPlace) {
		if (tabPlace > 0) {
			tabLayout.addView(tab, tabPlace, tabLayoutParams); // With the tab layout parameters
		} else {
			tabLayout.addView(tab, tabPlace, leftTabParams); // The first tab has no negative left margin
		}
	}

	// Adds the content to hold the screen to be displayed
	void addContent(View content) {
		LinearLayout.LayoutParams contentParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A measure spec of 0 is UNSPECIFIED, so the content is measured at its preferred size.
		content.measure(0, 0);
		contentParms.leftMargin = windowMargin;
		contentParms.topMargin = (int)(6 * Util.getScreenDensity(context));

		if (tabLocation == TABLOCATIONTOP) {
			managerLayout.addView(content, contentParms);
		} else {
			// Index 0 keeps the content above the divider and tab row added after it.
			managerLayout.addView(content, 0, contentParms);
		}
	}

	// Creates a rounded rectangular border for the window
	void createContentBorder() {
		Paint borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setAlpha(200);

		Bitmap backgroundBMP = Bitmap.createBitmap((int)(screenWidth + 10 * Util.getScreenDensity(context)), screenHeight, Bitmap.Config.ARGB_8888);
		Canvas backgroundCAN = new Canvas(backgroundBMP);
		// Canvas density is only applied on SDK level 4 or later.
		if (Integer.parseInt(Build.VERSION.SDK) >= 4) {
			AndroidDonutFunctionLoader.setDensity(backgroundCAN, context);
		}

		// The outline starts below the tab height plus margin, so it encloses the content area
		// rather than the tab row.
		backgroundCAN.drawRoundRect(new RectF(1, tabs.get(0).getTabHeight()+windowMargin, screenWidth+windowMargin, screenHeight), 5, 5, borderPaint);
		borderImage = new BitmapDrawable(backgroundBMP);
	}
}
