/*
 * Shows a map bubble at a chosen geographic point with the current temperature and a conditions
 * icon for that spot. setPoint keeps the point in view, sets loading and queues a hidden
 * DataRequest with DataManager. onRequestComplete fills temperature and icon from the Live result
 * and asks the map to repaint. draw then renders the bubble, its pointer triangle and either the
 * result or a loading label. A tap that does not move clears the point, which hides the bubble
 * until setPoint is called again.
 */
package com.aws.android.lib.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.aws.android.lib.R;
import com.aws.android.lib.maps.BaseMapView;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.live.Live;
import com.aws.me.lib.device.ImageImpl;
import com.aws.me.lib.manager.map.MapInterface;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.data.DataManager;
import com.aws.me.lib.request.weather.DataRequest;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class QuickWeatherOverlay extends BaseOverlay implements RequestListener {

    private static final int TEXT_SIZE  = 20;
    private static final int BUBBLE_X_OFFSET  = 20;
    private static final int BUBBLE_Y_OFFSET  = 15;
    /**
     * Largest movement in pixels, per axis, between press and release for the gesture to count as
     * a tap; a move of 5 or more on either axis counts as a drag and leaves the bubble open.
     */
    private static final int MOVE_THRESHOLD   = 5;
    /**
     * Icon shown when the request fails or the Live result has no usable conditions bitmap.
     */
    private static final int NO_DATA_RESOURCE = R.drawable.cond999;
    
    private Point  drawPoint   = new Point();
    /**
     * Filled only by onRequestComplete, so it holds the last result until a new one arrives.
     */
    private String temperature = "";
    private Drawable background;
    private Rect  backgroundRect;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint shadowPaint;
    private GeoPoint point      = null;
    /**
     * Set by setPoint and cleared by the matching completion; while it is set, draw shows the
     * loading label.
     */
    private boolean  loading    = true;
    private Point  pressPoint  = new Point();
    private Bitmap icon;
    /**
     * Screen margins passed to clampPosition so the whole bubble fits above and beside the point.
     */
    private Rect clampOffsets;

    private Path trianglePath = new Path();
    
    private DataRequest request;
    
    public QuickWeatherOverlay(Context context, MapInterface mapInterface) {
        super(context, mapInterface);
        
        Bitmap backgroundBmp = ImageImpl.loadBitmap("quick_weather_background");
        background = new BitmapDrawable(backgroundBmp);
        // Only the bitmap's width and height are kept; draw positions a copy of this size next to
        // the anchor on every frame.
        backgroundRect = new Rect(0, 0, backgroundBmp.getWidth(), backgroundBmp.getHeight());
        background.setAlpha(200);
        
        // Leaves room for the bubble and pointer: with a 40-pixel-tall background the margins are
        // left 40, top 40 + 30 + 20 = 90, right 40, bottom 30.
        clampOffsets = new Rect(BUBBLE_X_OFFSET * 2, 
                                backgroundBmp.getHeight() + BUBBLE_Y_OFFSET * 2 + BUBBLE_X_OFFSET,
                                BUBBLE_X_OFFSET * 2,
                                BUBBLE_Y_OFFSET * 2);

        icon = BitmapFactory.decodeResource(getContext().getResources(), NO_DATA_RESOURCE);
        
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(255, 41, 70, 243));
        fillPaint.setAlpha(200);
        fillPaint.setShadowLayer(3, 2, 1, Color.argb(80, 0, 0, 0));
        
        shadowPaint = new Paint();
        shadowPaint.setAlpha(200);
        // Color 0 is fully transparent and also replaces the alpha set just above, so the
        // rectangle fill itself is invisible.
        shadowPaint.setColor(0);
        shadowPaint.setShadowLayer(3, 4, 5, Color.argb(100, 0, 0, 0));
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setColor(Color.WHITE);
    }

    public void setAlpha(int alpha) {}
    
    /**
     * Each call creates a new request and replaces the stored one, so a late completion of an
     * earlier request no longer matches in onRequestComplete and is ignored.
     */
    public void setPoint(GeoPoint point) {
    	
    	((BaseMapView) getMapView()).clampPosition(point, clampOffsets);
    	
    	this.point = point;
    	loading   = true;
    	
    	Location location = new Location();
        // E6 coordinates are millionths of a degree; for example 47606200 becomes 47.6062.
        location.setCenter(((double)point.getLatitudeE6())/1e6, 
                           ((double)point.getLongitudeE6())/1e6);
        
        request = new DataRequest(this, location);
        request.hide();
        request.addRequests(2);
        request.addRequests(1);
        DataManager.getManager().addRequest(request);
    }
    
    /**
     * Re-requests data for the current point; it does nothing before any point is set or after a
     * tap has dismissed the bubble.
     */
    public void refresh() {
        if (point != null) {
            setPoint(point);
        }
    }
   
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressPoint.set((int) event.getX(), (int)event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // For example, a press at (100,100) released at (103,96) differs by 3 and 4 and closes
            // the bubble; a release at (105,100) does not.
            if ((Math.abs(event.getX() - pressPoint.x) < MOVE_THRESHOLD) &&
                (Math.abs(event.getY() - pressPoint.y) < MOVE_THRESHOLD)) {
                point = null;
                mapView.postInvalidate();
            }
        }
        // Returning false leaves the event unconsumed, so the map still pans and zooms normally.
        return false;
    }    

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        // Draws only in the non-shadow pass, and draws nothing while no point is set.
        if (!shadow && (point != null)) {
            mapView.getProjection().toPixels(point, drawPoint);
            
            int x;
            // Puts the bubble's bottom edge BUBBLE_Y_OFFSET pixels above the anchor; the triangle
            // fills that gap.
            int y = drawPoint.y - BUBBLE_Y_OFFSET - backgroundRect.height();
            
            trianglePath.reset();
            trianglePath.moveTo(drawPoint.x, drawPoint.y);
            
            // In the left half the bubble starts 20 pixels left of the anchor and extends right;
            // in the right half it ends 20 pixels right of the anchor and extends left, so it
            // grows toward the wider side of the screen.
            if (drawPoint.x <= (canvas.getClipBounds().width() / 2)) {
                x = drawPoint.x - BUBBLE_X_OFFSET;
                trianglePath.lineTo(drawPoint.x - 10, y + backgroundRect.height());
                trianglePath.lineTo(drawPoint.x + 10, y + backgroundRect.height());
            } else {
                x = (drawPoint.x - backgroundRect.width()) + BUBBLE_X_OFFSET;
                trianglePath.lineTo(drawPoint.x + 10, y + backgroundRect.height());
                trianglePath.lineTo(drawPoint.x - 10, y + backgroundRect.height());
            }
            
            background.setBounds(x, y, x + backgroundRect.width(),
                                 y + backgroundRect.height());
            
            // Draw order matters: the shadow rectangle first, then the bubble over it, then the
            // triangle on top.
            canvas.drawRect(background.getBounds(), shadowPaint);
            background.draw(canvas);
            canvas.drawPath(trianglePath, fillPaint);
            
            if (!loading && (request != null)) {
            	// Integer division sets a margin equal to the vertical gap around the icon: with a
            	// 40-pixel-tall bubble and a 30×30 icon the margin is 5, offset is 35, and the
            	// icon sits 35 pixels from the right edge and 5 below the top.
            	float offset = icon.getWidth() + ((background.getBounds().height() - icon.getHeight()) / 2);
            	canvas.drawBitmap(icon, 
                        background.getBounds().right - offset,
                        background.getBounds().top + ((background.getBounds().height() - icon.getHeight()) / 2), 
                        null);
            	// The temperature is centered in the part of the bubble left of the icon, not in
            	// the whole width.
            	float tempSpace = background.getBounds().width() - offset;
            	canvas.drawText(temperature, 
                        background.getBounds().left + 
                        (tempSpace / 2f) - 
                        (textPaint.measureText(temperature) / 2f),
                        background.getBounds().top + 
                        (background.getBounds().height() / 2) + 
                        (textPaint.getFontMetrics().bottom),
                        textPaint);
            } else {
                // This local name hides the loading field only inside this branch.
                String loading = getContext().getString(R.string.loading_short);
                canvas.drawText(loading, 
                        background.getBounds().left + (background.getBounds().width() / 2) - 
                        (textPaint.measureText(loading) / 2f),
                        background.getBounds().top + 
                        (background.getBounds().height() / 2) + 
                        (textPaint.getFontMetrics().bottom),
                        textPaint);
            }
        }
            
        return false;
    } 
    
    @Override
    public void onRequestComplete(Request req) {
        // Only the most recent request updates the display.
        if (req.equals(request)) {
            if (request.hasError()) {
                temperature = getContext().getString(R.string.no_data);
                icon = BitmapFactory.decodeResource(getContext().getResources(), NO_DATA_RESOURCE);  
            } else {
                // If several Live items are returned the last one wins; if none is present,
                // temperature and icon keep their earlier values.
                for (Data data : request.getData()) {
                    if (data instanceof Live) {
                        temperature = ((Live) data).getTempAsFormattedString();
                        if ("".equals(temperature)) {
                            temperature = getContext().getString(R.string.no_data);
                        }
                        ImageImpl ii = (ImageImpl)((Live) data).getConditionsImage();
                        if (ii != null && ii.getBitmap() != null) {
                        	icon = ii.getBitmap();
                        } else {
                            icon = BitmapFactory.decodeResource(getContext().getResources(), NO_DATA_RESOURCE);
                        }
                    }
                }
                
            }
            
            // Cleared on error as well, so the bubble shows the no-data text instead of staying on
            // the loading label.
            loading = false;
            getMapView().setRepaintRequired();
        }
    }   
}
