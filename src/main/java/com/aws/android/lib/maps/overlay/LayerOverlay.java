/*
 * Draws map-aligned layer imagery as 256-pixel tiles over a map view, either one static image per
 * tile or a looping series of animation frames. Each draw paints the cached tiles, a banner with
 * the layer name and image time, and frame markers, then calls checkForValidTiles, which queues
 * tile coordinates for the visible area, drops tiles that left the view or belong to another
 * layer, and wakes the TileClient thread. TileClient drains the queue, skips tiles it already
 * holds or that fall outside the view, and hands each download to the thread pool, whose tasks
 * decode the image, read its embedded creation time and fill the Tile. The tiles list is shared by
 * the UI, TileClient and pool threads and is guarded by synchronizing on the list itself. reset
 * records the zoom and drops every tile, and it runs from setLayer and the animation controls.
 */
package com.aws.android.lib.maps.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.aws.android.lib.AndroidDonutFunctionLoader;
import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.maps.BaseMapView;
import com.aws.me.lib.data.Layer;
import com.aws.me.lib.device.ByteUtils;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.manager.map.MapInterface;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Draws layer tile imagery for the map overlay.
 */
public class LayerOverlay extends BaseOverlay implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Tiles are square; createImageFromBytes rejects any decoded image of another size, and draw
	 * places tile (x, y) at x*256, y*256 from the world rectangle's corner.
	 */
	private static final int TILE_SIZE = 256;

	/**
	 * Per-zoom pixel amounts, indexed by currentZoom, that getBounds moves the world rectangle's
	 * top up and bottom down by; there are 18 entries, so only zooms 0 to 17 get bounds and any
	 * other zoom leaves draw with nothing to paint.
	 */
	private int [] MAP_HACK = 
	{
		29, 58, 115, 230, 460, 920, 1840, 3680, 7359, 14715, 29430, 58856, 117712, 235425, 470850, 941700, 1883400, 3766800
	};
	
	public static final String CHANGE_LAYER = "LayerOverlay.ChangeLayer";
	public static final String LAYER_ID = "LayerOverlay.LayerId";
	/**
	 * Null means no layer: TileClient fetches nothing, draw skips the banner, and new tiles get a
	 * null type.
	 */
	public Layer layer = null;

	/**
	 * Cached tiles for the current view and layer; every read or change of the list synchronizes
	 * on it, because draw, TileClient and checkForValidTiles run on different threads.
	 */
	private List <Tile> tiles = new ArrayList <Tile>();
	/**
	 * Stays -1 until reset reads the map's zoom; TileClient requests nothing while it is negative.
	 */
	private int currentZoom = -1;
	/**
	 * World width in pixels at the current zoom; -1 asks the next draw to measure it again, which
	 * reset forces after a zoom change.
	 */
	private int equatorDistance = -1;
	/**
	 * Candidate tile coordinates queued by checkForValidTiles and drained by TileClient; it may
	 * hold duplicates, which nextTile filters out.
	 */
	private ConcurrentLinkedQueue<Tile> tileQueue = new ConcurrentLinkedQueue<Tile>();
	private TileClient client;
	Paint tilePaint;
	Paint timestampPaint;
	/**
	 * World width in pixels from getBounds; draw repeats each tile one world width to the left.
	 */
	int mapWidth = 0;
	
	private int alpha;
	private String tileUrl;
	/**
	 * Visible area in tile coordinates from the previous pass; null makes the next pass queue the
	 * whole view, and left greater than right means the view wraps past the last tile column.
	 */
	private Rect mapBounds;
	
	/**
	 * Roughly the Earth's circumference; metersToEquatorPixels turns it into the world width in
	 * pixels.
	 */
	private static final int NUMBER_OF_METERS_ALONG_EQUATOR = 40075000; 
	// 0 = stopped, 1 = playing, 2 = paused
	private int animationState = 0;
	/**
	 * Frame on screen, counted down by AnimationThread; draw shows a frame only while the index
	 * lies inside the tile's frame array.
	 */
	private int animationIndex = 0;
	/**
	 * Frames fetched per tile and drawn as markers, set by refreshAnimationSettingsForLayer.
	 */
	int animationFrames;
	/**
	 * Step between the frame offsets sent as the request's as parameter; frame n is requested with
	 * as = n times this step.
	 */
	int animationSkipCount;
	private AnimationThread animationThread;
	private String appId;
	/**
	 * Out-of-memory failures counted during animation; the fifth one triggers a frame reduction
	 * and restarts the count.
	 */
	int numOutOfMemoryErrors = 0;
	/**
	 * Bound to the thread that constructs the overlay, so pool threads use it to show a toast
	 * there.
	 */
	Handler handler = new Handler();
	/**
	 * Fallback frame count when the preference is missing or not a number.
	 */
	public int defaultAnimationFrames;
	int poolSize = 10;
	int maxPoolSize = 12;
	long keepAliveTime = 4;
	ThreadPoolExecutor threadPool = null;
	final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(200);
	/**
	 * The count must exceed this, so the fifth failure acts.
	 */
	static final int NUM_OOM_ERRORS_TO_ALLOW = 4;
	/**
	 * Lowest frame count the automatic reduction will write to the preference.
	 */
	static final int AUTO_ADJUSTMENT_BASEMENT = 4;
	public static final String LAYER_OVERLAY_REQUEST = "Typhoon.LayerOverlay";

	

	public LayerOverlay(Context context, MapInterface mapView) {
		super (context, mapView);

		// Ten core threads, at most twelve, extras dropped after four idle seconds; threads beyond
		// ten start only once the 200-slot queue is full, and with a full queue and twelve busy
		// threads execute throws RejectedExecutionException, which the TileClient catch blocks
		// log.
		threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
		tileUrl = PreferencesManager.getManager().getTileLink();
		appId = PreferencesManager.getManager().getExodusClientId();
		alpha = PreferencesManager.getManager().getMapLayerOpacity();
		client = new TileClient();
		// The client thread runs now but fetches nothing while currentZoom is -1 and then waits to
		// be notified.
		client.start();
		tilePaint = new Paint();
		
		tilePaint.setAlpha(alpha);

		timestampPaint = new Paint();
		timestampPaint.setAntiAlias (true);

		defaultAnimationFrames = LayerOverlay.getDefaultAnimationFrames();
		// Paired with the unregister call in onDestroy, which must run so the preference store
		// drops this overlay.
		PreferenceManager.getDefaultSharedPreferences (getContext()).registerOnSharedPreferenceChangeListener (this);
	}
	
	/**
	 * Interrupting the client makes its wait throw, which ends its loop; shutdown still runs
	 * downloads already queued, and only then are cached bitmaps recycled.
	 */
	@Override
	public void onDestroy() {
		client.interrupt();
		client = null;
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		destroyTiles();
		tileQueue.clear();
		PreferenceManager.getDefaultSharedPreferences (getContext()).unregisterOnSharedPreferenceChangeListener (this);
		super.onDestroy();
	}
	
	/**
	 * Takes away half of the radar layer's frames, rounded to a multiple of two: 12 frames give 12
	 * - 2*3 = 6 and 10 give 10 - 2*2 = 6; with no radar layer the result is 6. It reads the radar
	 * layer from preferences, not this overlay's layer.
	 */
	public static int getDefaultAnimationFrames() {
		int result;
		Layer layer = PreferencesManager.getManager().getRadarLayer();
		if (layer != null) {
			int numFrames = layer.getNumAnimationFrames();
			int numToSubtract = numFrames / 4;
			result = numFrames - (numToSubtract*2);
		}
		else {
			result = 6;
		}
		return result;
	}
	
	/**
	 * A quarter of the radar layer's frames, rounded down (12 give 3), or 2 without a radar layer;
	 * the out-of-memory handler lowers the frame preference by this many.
	 */
	public static int getAnimationSteps() {
		int result;
		Layer layer = PreferencesManager.getManager().getRadarLayer();
		if (layer != null) {
			int numFrames = layer.getNumAnimationFrames();
			int numToSubtract = numFrames / 4;
			result = numToSubtract;
		}
		else {
			result = 2;
		}
		return result;
	}
	
	/**
	 * Only the animation frame preference matters here; with a null layer the refresh throws
	 * inside its own try, so nothing changes.
	 */
	public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
	{
		if (key.equals (getContext().getString (R.string.overlay_prefs_animation_frames)))
		{
			this.refreshAnimationSettingsForLayer (this.layer);
		}
	}

	/**
	 * Recycles each static and animation bitmap and empties the list while holding the list lock,
	 * so draw never walks the list while its bitmaps are being freed.
	 */
	private void destroyTiles() {
		synchronized (tiles) {
			for (Tile tile : tiles) {
				if (tile != null) {
					if (tile.data != null && tile.data.getBitmap() != null) {
						tile.data.getBitmap().recycle ();
					}
					if (tile.animationData != null) {
						for (int i = 0; i < tile.animationData.length; i++) {
							if (tile.animationData[i] != null && tile.animationData[i].getBitmap() != null) {
								tile.animationData[i].getBitmap().recycle ();
							}
						}
					}
				}
			}
				
			tiles.clear();
		}
	}

	public int getAnimationState() {
		return animationState;
	}
	
	/**
	 * The state goes to playing before reset drops the static tiles, so TileClient fetches frames
	 * for the refetched tiles; any running animation thread is stopped and replaced.
	 */
	public void startAnimating() {
		LogImpl.getLog().info ("Starting map animation, frame count: " + animationFrames);
		animationState = 1;
		reset();
		if (animationThread != null) {
			animationThread.stopAnimation ();
			animationThread = null;
		}
		animationThread = new AnimationThread();
		animationThread.start();
		getMapView().relayout();
	}

	/**
	 * Does nothing when already stopped; otherwise reset drops the frames so static tiles are
	 * fetched again.
	 */
	public void stopAnimating() {
		if (animationState != 0) {
			animationState = 0;
			if (animationThread != null) {
				animationThread.stopAnimation ();
				animationThread = null;
			}
			reset();

			if (getMapView () != null) {
				getMapView().relayout();
			}
		}
	}
	
	/**
	 * Draw and TileClient treat the paused state like stopped and use static tiles; the animation
	 * thread keeps running until startAnimating or stopAnimating replaces or stops it.
	 */
	public void pauseAnimation() {
		animationState = 2;
		reset();
	}
	
	/**
	 * A null layer hides the animation control; either way reset drops the old layer's tiles.
	 */
	public void setLayer(Layer layer) {
		this.layer = layer;
		if (layer != null) {
			refreshAnimationSettingsForLayer (layer);
		}
		else {
			enableAnimation (false);
		}
		this.reset ();
	}

	/**
	 * Frames come from the preference, capped by what the layer holds, and any exception,
	 * including a null layer, is swallowed and leaves the previous settings.
	 */
	private void refreshAnimationSettingsForLayer (Layer layer) {
		try {
			if (layer.canAnimate ()) {
				enableAnimation (true);
				int numFramesStoredInLayer = layer.getNumAnimationFrames ();
				int numFramesInPrefs = this.defaultAnimationFrames;
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (getContext ());
				try {
					// The preference is stored as a string, with the default frame count as
					// fallback.
					String s = preferences.getString (getContext ().getString (R.string.overlay_prefs_animation_frames), "" + this.defaultAnimationFrames);
					if (s != null && s.length() > 0) {
						numFramesInPrefs = Integer.parseInt (s);
					}
		         } catch (NumberFormatException nfe) {}
		
				
		         // The preference can lower the frame count but never raise it above what the
		         // layer holds; an empty or unparsable value gives the default frame count.
		         if (numFramesInPrefs >= numFramesStoredInLayer) {
		        	 animationFrames = numFramesStoredInLayer;
		         }
		         else {
		        	 animationFrames = numFramesInPrefs;
		         }

		         // Integer division: 6 frames give a skip of 2, or 4 on elite builds. Above 12
		         // frames (24 on elite) the skip becomes 0. With 0 frames the division throws, and
		         // the outer catch leaves the previous skip count.
		         if (AppType.isElite ()) {
		        	// elite builds spread the frames over a longer time range
		             animationSkipCount = 120 / (animationFrames*5);
		         }
		         else {
		        	 animationSkipCount = 60 / (animationFrames*5);
		         }
			}
			else {
				// A layer that cannot animate stops any running animation and hides the control.
				stopAnimating ();
				enableAnimation (false);
			}
		} catch (Exception e2) { }
	}
	
	/**
	 * The map view must be a BaseMapView for the cast to succeed.
	 */
	private void enableAnimation (boolean enabled) {
		if (getMapView () != null) {
			((BaseMapView)getMapView()).enableMapAnimation (enabled);
		}
	}

	/**
	 * Returns an empty string when no layer is set.
	 */
	public String getLayerId() {
		return layer == null ? "" : layer.getId();
	}

	public Layer getLayer() {
		return layer;
	}

	/**
	 * Applies the opacity to the shared paint and to each cached static drawable under the list
	 * lock; the next reset reloads opacity from preferences.
	 */
	public void setAlpha(int alpha) {

		this.alpha = alpha;
		if (tilePaint != null)
			tilePaint.setAlpha(this.alpha);
		synchronized (tiles) {
			for (Tile tile : tiles) {
				if (tile.data != null) {
					tile.data.setAlpha(this.alpha);
				}
			}
			if (getMapView () != null) {
				getMapView().invalidateMap ();
			}
		}
	}

	/**
	 * Reloads opacity, records the current zoom, drops all tiles, clears the queue and bounds, and
	 * marks the world width unmeasured, so the next draw rebuilds the view from scratch for the
	 * current zoom and layer.
	 */
	public void reset() {
		this.alpha = PreferencesManager.getManager().getMapLayerOpacity();
		if (tilePaint != null)
			tilePaint.setAlpha(this.alpha);
		
		if (getMapView () != null) {
			currentZoom = getMapView().getZoom();
		}
			
		destroyTiles();
		if (threadPool != null) {
			threadPool.purge();
		}
		clearTiles();
		equatorDistance = -1;
		mapBounds = null;
		if (getMapView () != null) {
			getMapView().setRepaintRequired();
		}
	}	
	
	/**
	 * R only clears the queue and bounds, so the next draw queues the whole view again; tiles
	 * already held are kept and nextTile skips them. Returning false lets the map handle the key
	 * too.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView)
	{
		if (keyCode == KeyEvent.KEYCODE_R)
			clearTiles();
		
		return false;
	}

	
	/**
	 * Works only in the non-shadow pass; the time shown ends up as the last non-zero time among
	 * the tiles, with a tile's static time taking over from its frame time when both are set.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {

		if (!shadow) {

			if (equatorDistance == -1) {
				// Measured once per reset, because reset sets the width back to -1.
				equatorDistance = (int) mapView.getProjection().metersToEquatorPixels(NUMBER_OF_METERS_ALONG_EQUATOR);
			}

			Rect bounds = getBounds ();
			if (bounds != null) {
				synchronized (tiles) {
					long timeStamp = 0;
					
					for (Tile tile: tiles) {
						if (tile != null) {

							BitmapDrawable tileBitmapDrawable = null;
							if (animationState == 1) {
								if (tile.animationData != null && animationIndex >= 0 && animationIndex < tile.animationData.length) {
									tileBitmapDrawable = tile.animationData[animationIndex];

									if (tile.animationTimeStamps[animationIndex] != 0) {
										timeStamp = tile.animationTimeStamps[animationIndex];
									}

								}
							}
							else {
								tileBitmapDrawable = tile.data;
							}

							if (tileBitmapDrawable != null && tileBitmapDrawable.getBitmap () != null && !tileBitmapDrawable.getBitmap().isRecycled()) {
								// With bounds.left -100, bounds.top -50, tile (2, 1) covers pixels
								// 412 to 668 across and 206 to 462 down.
								Rect tileBounds = new Rect(bounds.left + tile.x * TILE_SIZE,
										bounds.top + tile.y * TILE_SIZE, 
										bounds.left + (tile.x + 1) * TILE_SIZE,
										bounds.top + (tile.y + 1) * TILE_SIZE);

								canvas.drawBitmap(tileBitmapDrawable.getBitmap(),
										new Rect(0, 0, tileBitmapDrawable.getIntrinsicWidth(), tileBitmapDrawable.getIntrinsicHeight()), 
										new RectF(tileBounds), tilePaint);
								
								// draw the tile again one map width to the left to cover the wrapped edge
								tileBounds.offset (-mapWidth, 0);
								canvas.drawBitmap(tileBitmapDrawable.getBitmap(),
										new Rect(0, 0, tileBitmapDrawable.getIntrinsicWidth(), tileBitmapDrawable.getIntrinsicHeight()), 
										new RectF(tileBounds), tilePaint);
							}

							if (tile.timeStamp != 0) {
								timeStamp = tile.timeStamp;
							}
						}
					}

					if (layer != null) {
						int y = this.getMapView().getLegendHeight ();
						// Formats in the device's default time zone; a time of 0 is formatted but
						// not drawn.
						DateFormat df = new SimpleDateFormat("h:mm aa");
						String timeString = df.format(new Date(timeStamp));

						int timestampHeight = this.getTimestampHeight ();
						// The band sits under the legend and is getTimestampHeight tall, which is
						// 22 pixels.
						Rect textRectangle = new Rect (0, y, canvas.getWidth (), y+timestampHeight);
						timestampPaint.setStyle (Paint.Style.FILL);
						timestampPaint.setColor (Color.BLACK);
						// 0xb4 is 180 of 255, so the black band is about 70 percent opaque.
						timestampPaint.setAlpha (0xb4);
						canvas.drawRect (textRectangle, timestampPaint);
						
						timestampPaint.setTextSize(20);
						timestampPaint.setColor(Color.WHITE);
						timestampPaint.setTextAlign(Paint.Align.LEFT);
						// 20-point text plus 2 gives 22; the baseline lands at y + 20.
						int yOffset = (int)timestampPaint.getTextSize() + 2;
						canvas.drawText(layer.getUserName (), 3, y + yOffset -2, timestampPaint);
						if (timeStamp > 0) {
							timestampPaint.setTextSize(15);
							timestampPaint.setColor(Color.WHITE);
							timestampPaint.setTextAlign(Paint.Align.RIGHT);
							canvas.drawText(timeString, mapView.getWidth(), y + yOffset -2, timestampPaint);
						}

						// Markers are 10-pixel squares 16 pixels apart, centred: with 6 frames on
						// a 480-pixel-wide map the total is 96, marker 0 ends at 240 + 48 = 288
						// and marker 5 at 288 - 80 = 208, so markers run right to left by index.
						if (animationState == 1) {
							int circleSize = 10;
							int padding = 6;
							int fullCircleSize = circleSize + padding;
							int totalSize = animationFrames * fullCircleSize;
							int rightEdge = this.getMapView ().getWidth();
							// Markers sit below the banner: banner height 22, plus the text offset
							// 22, plus a 5-pixel gap.
							y = y + this.getTimestampHeight () + yOffset + 5;
							for (int i = 0; i < animationFrames; i++) {

								int left = (rightEdge/2) + (totalSize/2) - (fullCircleSize*i);
								Rect bubble = new Rect (left - circleSize, y,  left, y + circleSize);

								// The current frame is filled blue only when some tile supplied a
								// time.
								if (i == animationIndex && timeStamp > 0) {
									timestampPaint.setStyle (Paint.Style.FILL);
									timestampPaint.setColor(Color.BLUE);
									canvas.drawRect ( bubble, timestampPaint);
								}		

								timestampPaint.setStyle (Paint.Style.STROKE);
								timestampPaint.setColor(Color.BLACK);
								canvas.drawRect ( bubble, timestampPaint);
								bubble.inset (-1,-1);
								canvas.drawRect ( bubble, timestampPaint);
							}
						}

					}
				}
			}

			// Runs on every draw so panning or zooming queues newly exposed tiles.
			checkForValidTiles();
		}
		return false;
	}

	/**
	 * Decodes tile bytes into a 256 by 256 ARGB_4444 drawable, copying the pixels into a fresh
	 * bitmap and recycling the decoded one; returns null for empty input, an undecodable image, a
	 * wrong size or any failure. OutOfMemoryError is caught before the general Error branch.
	 */
	public BitmapDrawable createImageFromBytes(byte[] bits) {
		BitmapDrawable bitmap = null;

		try {
			if (bits != null && bits.length > 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inTempStorage = new byte[16 * 1024];
				Bitmap mapImage = BitmapFactory.decodeByteArray(bits, 0, bits.length, options);

				if (mapImage != null && mapImage.getWidth() == TILE_SIZE && mapImage.getHeight() == TILE_SIZE) {

					int[] mapImagePixels = new int[TILE_SIZE * TILE_SIZE];
					mapImage.getPixels(mapImagePixels, 0, TILE_SIZE, 0, 0, TILE_SIZE, TILE_SIZE);

					mapImage.recycle();

					mapImage = Bitmap.createBitmap(mapImagePixels, TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_4444);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(mapImage);
					// The SDK string is parsed as an API level; from level 4 the drawable's target
					// density is set through the loader.
					if (Integer.parseInt(Build.VERSION.SDK) >= 4) 
						AndroidDonutFunctionLoader.setTargetDensity (bitmapDrawable, this.getContext());
					bitmap = bitmapDrawable;
				}
			}
		}
		catch (Exception e) {
			LogImpl.getLog().error(e.getMessage());
		}
		catch (OutOfMemoryError oome) {
			Log.e("Typhoon", "OutOfMemory in LayerOverlay");
			if (animationState == 1) {
				this.numOutOfMemoryErrors++;
				// Worked case: preference 12 with 3 steps becomes 9 and animation restarts;
				// preference 6 with 3 steps gives 3, below the floor of 4, so nothing changes.
				if (this.numOutOfMemoryErrors > NUM_OOM_ERRORS_TO_ALLOW) {
					this.numOutOfMemoryErrors = 0;
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (getContext ());
					try {
						String s = preferences.getString (getContext ().getString (R.string.overlay_prefs_animation_frames), "" + this.defaultAnimationFrames);
						if (s != null && s.length() > 0) {
							int currentNumAnimationFrames = Integer.parseInt (s);
							int newNumAnimationFrames = currentNumAnimationFrames - getAnimationSteps ();
							if (newNumAnimationFrames >= AUTO_ADJUSTMENT_BASEMENT) {

								Log.e("Typhoon", "Decreasing animation frames to optimize performance...");

								// This runs on a pool thread, so the toast is posted to the
								// handler's thread.
								handler.post(new Runnable() {
								    public void run() {
								    	Toast.makeText (getContext (), getContext ().getString (R.string.animation_memory_adjustment_message), Toast.LENGTH_LONG).show ();
								    }
									});
								this.stopAnimating ();
								SharedPreferences.Editor editor = preferences.edit ();
								editor.putString (getContext ().getString (R.string.overlay_prefs_animation_frames), new Integer (newNumAnimationFrames).toString ());
								editor.commit ();
								this.refreshAnimationSettingsForLayer (layer);
								this.startAnimating ();
							}
						}
					} catch (NumberFormatException nfe) {}
				}
			}
		}
		catch (Error er) {
			Log.e("Typhoon", er.getMessage(), er);
		}
		return bitmap;
	}
	
	/**
	 * Sets text size 20 on the shared paint as a side effect and returns 22, or 0 when the paint
	 * is missing.
	 */
	public int getTimestampHeight () {
		int yOffset = 0;
		if (this.timestampPaint != null) {
			timestampPaint.setTextSize(20);
			yOffset = (int)timestampPaint.getTextSize() + 2;
		}
		return yOffset;
	}

	/**
	 * Looks for the marker in the raw image bytes, skips the marker plus one byte, reads ten
	 * characters split on colons into year, month and day, skips one more byte, and reads eight
	 * characters as hour, minute and second in GMT. Returns 0 when the marker is absent, found at
	 * offset 0, or any field fails to parse.
	 */
	private long getTimestamp(byte [] bytes) {

		long timeStamp = 0;
		try {
			String timeParam = "tEXtCreationTime";
			byte [] timeParamBytes = timeParam.getBytes ();
			int index = ByteUtils.indexOf (bytes, timeParamBytes);

			if (index > 0) {
				index = index + 17;
				String date = new String (bytes, index, 10, "US-ASCII");
				
				index = index + 11;
				String time = new String (bytes, index, 8, "US-ASCII");
				
				String [] dateParts = date.split (":");
				String [] timeParts = time.split (":");
				
				Calendar calendar = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
				calendar.set (Calendar.YEAR, Integer.parseInt (dateParts [0]));
				int month = Integer.parseInt (dateParts [1]);
				// The file's month counts from 1 while Calendar counts from 0; a month of 0 is
				// passed through unchanged.
				if (month > 0) {
					month--;
				}
				calendar.set (Calendar.MONTH, month);
				calendar.set (Calendar.DATE, Integer.parseInt (dateParts [2]));
				calendar.set (Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts [0]));
				calendar.set (Calendar.MINUTE, Integer.parseInt(timeParts [1]));
				calendar.set (Calendar.SECOND, Integer.parseInt(timeParts [2]));
				timeStamp = calendar.getTime().getTime();
			}
		} catch (Exception e) {
			LogImpl.getLog().error ("Failed to parse date format - " + e.getMessage ());
		}
		
		return timeStamp;
	}

	/**
	 * Leaves the cached tiles alone; only the queue and bounds are cleared, so the next pass
	 * queues the whole view.
	 */
	private void clearTiles() {
		mapBounds = null;
		tileQueue.clear();
		if (getMapView() != null) {
			getMapView().setRepaintRequired();
		}
	}

	/**
	 * Converts a screen pixel to tile column and row on a 2^zoom grid via the Mercator formula. At
	 * zoom 2 (4 by 4 tiles), longitude 0 gives x = 180/360 * 4 = 2 and latitude 0 gives y = 0.5 *
	 * 4 = 2.
	 */
	private android.graphics.Point getGoogleTilePoint(int pixelX, int pixelY ) {
		
		GeoPoint point = ((MapView) getMapView()).getProjection().fromPixels(pixelX, pixelY);
		android.graphics.Point tile;

		double intPow = Math.pow(2, currentZoom);
		intPow = (int)intPow;

		double latitudeInDegrees = (double) point.getLatitudeE6() / 1000000;

		// Mercator projection of the latitude onto the tile grid
		double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.PI / 2 * latitudeInDegrees / 180 )) / Math.PI / 2.0;
		y *= intPow;

		double longitudeInDegrees = (double) point.getLongitudeE6() / 1000000;
		double x = ((180 + longitudeInDegrees) / 360) * intPow;

		tile = new android.graphics.Point((int) x, (int) y);

		return tile;
	}

	/**
	 * Screen rectangle of the whole tiled world: corners from the projection of latitude 85 at
	 * longitude -180 and latitude -85 at longitude 180, in microdegrees, with the width forced to
	 * the measured world width. Returns null without a map or with a zoom outside the table.
	 */
	private Rect getBounds() {

		try {
			MapView mv = (MapView)getMapView ();
			if (mv != null && currentZoom >= 0 && currentZoom < MAP_HACK.length) {
				Point upperLeft = new Point(mv.getProjection().toPixels (
						new GeoPoint (85000000, -180000000), null));
				upperLeft.y -= MAP_HACK [currentZoom];
				
				Point lowerRight = new Point(mv.getProjection().toPixels (
						new GeoPoint (-85000000, 180000000), null));
				lowerRight.x = upperLeft.x + equatorDistance ;
				lowerRight.y += MAP_HACK [currentZoom];
				
				mapWidth = lowerRight.x - upperLeft.x;
				return new Rect(upperLeft.x, upperLeft.y,
						lowerRight.x, lowerRight.y);
			}
		}
		catch (Exception e) {
			Log.e("Typhoon", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The first pass after a clear queues every tile in view. Later passes queue only strips newly
	 * exposed since the stored bounds, prune tiles that left the view or belong to another layer,
	 * store the new bounds, and wake TileClient. Example: stored columns 3 to 5 and visible
	 * columns 2 to 5 queue only column 2 across the visible rows.
	 */
	private void checkForValidTiles() {
		
		if (getMapView() != null) {
			Point upperLeft = getGoogleTilePoint(0, 0);
			Point lowerRight = getGoogleTilePoint(getMapView().getWidth(), getMapView()
					.getHeight());
			if (mapBounds == null) {
				mapBounds = new Rect(upperLeft.x, upperLeft.y,
						lowerRight.x, lowerRight.y);
				for (int x = upperLeft.x; x <= lowerRight.x; x++) {
					for (int y = upperLeft.y; y <= lowerRight.y; y++) {
						Tile tile = new Tile(x, y, layer == null? null : layer.getId ());
						tileQueue.add(tile);
					}
				}
			} else {

				// mapBounds is known to be non-null in this branch, so it serves as the lock.
				synchronized (mapBounds) 
				{
					if (mapBounds != null) 
					{
						double numTiles = (int) Math.pow(2.0, currentZoom);
						// both edges fall in the same tile column: queue every column
						if (upperLeft.x == lowerRight.x) {
							for (int x = 0; x < numTiles; x++) {
								for (int y = upperLeft.y; y <= lowerRight.y; y++) {
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
						} else if (upperLeft.x >= lowerRight.x) {

							for (int x = upperLeft.x; x < numTiles; x++) 
							{
								for (int y = upperLeft.y; y <= lowerRight.y; y++) 
								{
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}

							
							for (int x = 0; x <= lowerRight.x; x++) 
							{
								for (int y = upperLeft.y; y <= lowerRight.y; y++) 
								{
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
							
							for (int y = upperLeft.y; y < mapBounds.top; y++) 
							{
								for (int x = 0; x <= lowerRight.x; x++) 
								{
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
							
							for (int y = lowerRight.y; y > mapBounds.bottom; y--) 
							{
								for (int x = 0; x <= lowerRight.x; x++) 
								{
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
							
						} else {

							for (int x = upperLeft.x; x < mapBounds.left; x++) {
								for (int y = upperLeft.y; y <= lowerRight.y; y++) {
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
							for (int x = lowerRight.x; x > mapBounds.right; x--) {
								for (int y = upperLeft.y; y <= lowerRight.y; y++) {
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
							for (int y = upperLeft.y; y < mapBounds.top; y++) {
								for (int x = upperLeft.x; x <= lowerRight.x; x++) {
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
							for (int y = lowerRight.y; y > mapBounds.bottom; y--) {
								for (int x = upperLeft.x; x <= lowerRight.x; x++) {
									tileQueue.add(new Tile(x, y, layer == null? null : layer.getId ()));
								}
							}
						}
					}
				}

				// In the wrapped case a tile stays when its column is at or right of the left edge
				// or at or left of the right edge; when both edges share a column, no tile is
				// pruned by position.
				synchronized (tiles) {
					boolean recycled = false;
					for (int i = 0; i < tiles.size(); i++) {
						if (upperLeft.x != lowerRight.x) {
							if (upperLeft.x > lowerRight.x) {
								if ((tiles.get(i).x < upperLeft.x && tiles.get(i).x > lowerRight.x)
										|| tiles.get(i).y < upperLeft.y
										|| tiles.get(i).y > lowerRight.y) {
									Tile tile = tiles.remove(i);
									if (tile.data instanceof BitmapDrawable
											&& tile.data.getBitmap() != null) {
										tile.data.getBitmap().recycle();
									}
									recycled = true;
									i--;
								}
							} else if (tiles.get(i).x < upperLeft.x
									|| tiles.get(i).x > lowerRight.x
									|| tiles.get(i).y < upperLeft.y
									|| tiles.get(i).y > lowerRight.y) {
								Tile tile = tiles.remove(i);
								if (tile.data instanceof BitmapDrawable
										&& tile.data.getBitmap() != null) {
									tile.data.getBitmap().recycle();
								}
								recycled = true;
								i--;
							}
						}

						if (!recycled && tiles.get(i).type != null && layer != null) {
							if (!tiles.get(i).type.equals(this.layer.getId ())) {
								Tile tile = tiles.remove(i);
								if (tile.data instanceof BitmapDrawable
										&& tile.data.getBitmap() != null) {
									tile.data.getBitmap().recycle();
								}
								recycled = true;
								i--;
							}
						}
					}

					if (recycled) {
						// A hint to the runtime after freeing bitmaps; it does not guarantee a
						// collection.
						System.gc();
					}
				}
				synchronized (mapBounds) {
					if (mapBounds != null) {
						mapBounds.set(upperLeft.x, upperLeft.y,
								lowerRight.x, lowerRight.y);
					}
				}
			}

			// Holding the client's monitor is required to call notify, which wakes TileClient from
			// its wait.
			synchronized (client) {
				client.notify();
			}
		}
	}
	
	/**
	 * Frames go from animationFrames - 1 down to 0 at 300 ms each, and frame 0 stays on for 1.5 s
	 * before the index wraps. The flag is volatile so a stop from another thread is seen; the loop
	 * also ends once the map view is gone.
	 */
	private class AnimationThread extends Thread {
		
		private volatile boolean stop = false;
		
		public void stopAnimation () {
			stop = true;
		}
		
		public void run () {
			while (!stop) {
				
				try {
					if (animationIndex <= 0) {
						Thread.sleep (1500);
						animationIndex = animationFrames;
					}
					else {
						Thread.sleep (300);
					}
				} catch (Exception e) {
					Log.e ("Typhoon", e.getMessage(), e);
				}
				animationIndex--;
				if (getMapView () != null) {
					getMapView ().setRepaintRequired();
				}
				else {
					stop = true;
				}
			}
		}
		
	}
	
	/**
	 * Drains the queue while a layer and zoom are set, then waits until checkForValidTiles
	 * notifies it; an interrupt during the wait ends the loop.
	 */
	private class TileClient extends Thread {

		private boolean run = true;

		public void Run(boolean go) {
			run = go;
		}

		@Override
		public void run() {
			while (run) {
				boolean haveData = true;
				// nextTile returns null for an empty queue and for a rejected tile alike, so one
				// rejected tile also ends this pass and the rest waits for the next notify.
				while (haveData && layer != null && currentZoom >= 0) {
					final Tile tile = nextTile();
					if (tile != null && layer != null) {
						String url = null;
				
						if (animationState == 1) {
							url = PreferencesManager.getManager().getTileAnimationLink();
				
							if (url == null)
								url = "";
				
							if (url.length() == 0)
								url = "http://tiles.example/DataService/GetTile_v2.aspx";
							
							LogImpl.getLog().debug ("TileClient - Grabbing tile animations for x: " + tile.x + ", y: " + tile.y);

							// With 6 frames and a step of 2 the requests use as = 0, 2, 4, 6, 8,
							// 10 and fill slots 0 to 5; a step of 0 sends no requests.
							tile.animationData = new BitmapDrawable[animationFrames];
							tile.animationTimeStamps = new long [animationFrames];
							for (int i = 0; i < (animationFrames*animationSkipCount); i=i+animationSkipCount) {
				
								try {
									url = tileUrl+"?pid=PARTNER_ID_PLACEHOLDER&width="+TILE_SIZE+"&height="+TILE_SIZE+"&as="+i+"&cid="+appId+"&lid="+ layer.getId () +"&tx="+tile.x+"&ty="+tile.y+"&zm="+currentZoom;
									final String finalUrl = url;
									final String layerId = layer.getId ();
									final int index = i/animationSkipCount;
				
									getAnimatedTile (finalUrl, tile, index, layerId);
									
								}
								catch (Exception e) {
									Log.e("Typhoon", e.getMessage(), e);		
								}
				
							}
						} else {
							try {
								url = tileUrl+"?pid=PARTNER_ID_PLACEHOLDER&width="+TILE_SIZE+"&height="+TILE_SIZE+"&as=0&cid="+appId+"&lid="+ layer.getId () +"&tx="+tile.x+"&ty="+tile.y+"&zm="+currentZoom;

								final String finalUrl = url;
								final String layerId = layer.getId ();
								getTile (finalUrl, tile, layerId);				
				
							} catch (Exception e) {
								Log.e("Typhoon", e.getMessage(),e);
							}
						}
				
						// Added as soon as its downloads are queued: draw skips it until data
						// arrives, and nextTile treats it as already held so it is not requested
						// again.
						synchronized (tiles) {
							tiles.add(tile);
						}
				
						LogImpl.getLog().debug("TileClient - Done Grabbing tile: " + url);
				
						if (getMapView() != null) {
							getMapView().setRepaintRequired();
						}
					}
					else {
						haveData = false;
					}

				}
				try {
					synchronized (this) {
						wait();
					}
				} catch (InterruptedException irex) {
					run = false;
				}
			}
		}
		
		/**
		 * Downloads on a pool thread; the tile gets its drawable, layer id, opacity and embedded
		 * time only when the bytes decode.
		 */
		private void getTile (final String url, final Tile tile, final String layerId) {
			threadPool.execute(new Runnable() {

				public void run() {
					
					LogImpl.getLog().debug(url);
					byte[] mapData = Http.getAsByteArray (url);

	                BitmapDrawable bitmap = null;
	                if (mapData != null && mapData.length > 0) {

	                	long timeStamp = LayerOverlay.this.getTimestamp (mapData);
	                	bitmap = LayerOverlay.this.createImageFromBytes (mapData);

	                	if (bitmap != null && bitmap.getBitmap () != null) {
							tile.data = bitmap;
							tile.type = layerId;
							tile.data.setAlpha(LayerOverlay.this.alpha);
							tile.timeStamp = timeStamp;
						}
						else {
							LogImpl.getLog().error("tile drawable is null!");
						}

						if (LayerOverlay.this.getMapView () != null) {
							LayerOverlay.this.getMapView().setRepaintRequired();
						}
					}
	                else {
	                	LogImpl.getLog().error ("Failed to download tile!");
	                }
				}
			});
		}
		
		/**
		 * Fills one frame slot by index; slots fill in any order and draw skips those still empty.
		 */
		private void getAnimatedTile (final String url, final Tile tile, final int index, final String layerId) {
			
			Runnable runnable = new Runnable() {

				public void run() {
					
					LogImpl.getLog().debug("TileClient - Grabbing tile: " + url);
					
					byte[] mapData = Http.getAsByteArray (url);
				
					if (mapData != null && mapData.length > 0) {

						LogImpl.getLog ().debug ("TileClient - got tile");
						long timeStamp = LayerOverlay.this.getTimestamp (mapData);
						BitmapDrawable bitmapDrawable = LayerOverlay.this.createImageFromBytes (mapData);
						if (bitmapDrawable != null) {
							tile.type = layerId;
							tile.animationData[index] = bitmapDrawable;
							tile.animationTimeStamps[index] = timeStamp;
						}
					}
	                else {
	                	LogImpl.getLog().error ("Failed to download tile!");
	                }
				}
			};
			threadPool.execute(runnable);
		}

		/**
		 * Takes one queued tile and rejects it when an equal tile is already held or when it lies
		 * outside mapBounds; a null mapBounds rejects everything. For wrapped bounds the column
		 * may lie from the left edge to the last column or from 0 to the right edge.
		 */
		private Tile nextTile() {
			Tile tile = tileQueue.poll();
			if (tile != null) {
				synchronized (tiles) {
					for (Tile t : tiles) {
						if (t.equals(tile))
							return null;
					}
				}
				
				if (mapBounds != null) {
					if (mapBounds.left < mapBounds.right) {
						if (tile.x >= mapBounds.left
								&& tile.x <= mapBounds.right
								&& tile.y >= mapBounds.top
								&& tile.y <= mapBounds.bottom) {
							return tile;
						}
					} else {
						double numTiles = (int) Math.pow(2.0, currentZoom);
						if (tile.y >= mapBounds.top
								&& tile.y <= mapBounds.bottom
								&& ((tile.x >= mapBounds.left && tile.x <= numTiles)
										|| tile.x <= mapBounds.right && tile.x >= 0)) {
							return tile;
						}
					}
				}
			}

			return null;
		}

	}

	/**
	 * Column and row on the zoom's tile grid, with type holding the layer id so tiles from another
	 * layer can be told apart.
	 */
	private class Tile {
		public int x = 0;
		public int y = 0;
		public BitmapDrawable data;
		public BitmapDrawable [] animationData;
		public long [] animationTimeStamps;
		public long timeStamp = 0;
		public String type;

		public Tile(int x, int y, String type) {
			this.x = x;
			this.y = y;
			this.type = type;
		}

		@Override
		public boolean equals(Object object) {
			if (object instanceof Tile) {
				Tile tile = (Tile) object;
				if (type == null || tile.type == null) {
					return false;
				}
				if (tile.x == x && tile.y == y && type.equals(tile.type)) {
					return true;
				}
			}
			return false;
		}
	}
}
