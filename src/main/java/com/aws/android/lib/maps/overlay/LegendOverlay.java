package com.aws.android.lib.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.R;
import com.aws.me.lib.data.Layer;
import com.aws.me.lib.device.ImageImpl;
import com.aws.me.lib.device.ImageInterface;
import com.aws.me.lib.manager.map.MapInterface;
import com.aws.me.lib.manager.map.overlay.legend.LegendOverlayInterface;
import com.aws.me.lib.manager.map.overlay.legend.LegendOverlayManager;
import com.aws.me.lib.request.data.DataManager;
import com.google.android.maps.MapView;

import java.util.ArrayList;

/**
 * Shows one of several legend bitmaps at a time, centred under the map title bar. Tapping the
 * legend cycles to the next one.
 */
public class LegendOverlay extends BaseOverlay implements LegendOverlayInterface
{

	private ArrayList<Bitmap> legends;
	private Paint backgroundPaint;
	private Rect legendRect;
	private Rect drawRect;
	private Bitmap green, lightBlue;

	/**
	 * Static, so all instances share it, and each new instance resets it to 0.
	 */
	private static int currentIndex;

	private LegendOverlayManager legendOverlayManager;

	public LegendOverlay(Context context, MapInterface owner)
	{
		super(context, owner);
		currentIndex = 0;
		backgroundPaint = new Paint();
		backgroundPaint.setColor(0xFF000000);
		backgroundPaint.setStyle(Paint.Style.FILL);
		// This must come after setColor, which also sets alpha. 180 of 255 makes the black band
		// partly transparent.
		backgroundPaint.setAlpha(180);
		
		
		green = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_1x1_green);
		lightBlue = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_1x1_light_blue);
		
		legends = new ArrayList<Bitmap>();
		drawRect = new Rect(0,0,0,0);
		legendOverlayManager = new LegendOverlayManager(null, this);

	}

	/**
	 * The overlay in this implementation is multi layered. Therefore, just
	 * because a layer has a bitmap, does not mean we have a legend. We also
	 * need to check that the bitmap is not null.
	 */
	public boolean hasLegend()
	{
		return legends != null && legends.size() > 0 && legends.get(0) != null;
	}
	public boolean hasLegend(int index)
	{
		return legends != null && legends.size() > index && legends.get(index) != null;
	}

	/**
	 * If the Legend Bitmap is null, return 0. Otherwise, return the height of
	 * the bitmap.
	 */
	public int getLegendHeight()
	{
		return (legends != null && legends.size() > 0 && legends.get(0) != null) ? legends.get(0).getHeight() : 0;
	}
	public int getLegendHeight(int index)
	{
		return (legends != null && legends.size() > index && legends.get(index) != null) ? legends.get(index).getHeight() : 0;
	}

	// Not yet implemented
	public void setAlpha(int alpha)
	{

	}

	public void setLayer(Layer layer)
	{
		// Slot 0 is emptied, and its bitmap recycled, before the new legend is requested. refresh
		// fills the slot later.
		if (legends != null && legends.size() > 0 && legends.get(0) != null)
		{
			legends.get(0).recycle();
			legends.set(0, null);
		}
		else if (legends.size() == 0)
		{
			legends.add(null);
		}

		legendOverlayManager.setLayer(layer, 0);
	}
	public void setLayer(String layer, int index)
	{
		if (legends != null)
		{
			if (legends.size() > index && legends.get(index) != null)
			{
				legends.get(index).recycle();
				legends.set(index, null);
			}
			else
			{
				// Null placeholders are appended until the list has a slot at index.
				while (legends.size() <= index)
				{
					legends.add(null);
				}
			}
		}
		else
		{
			legends = new ArrayList<Bitmap>();
			legends.add(null);
		}

		// A command request is created if DataManager has none before the legend request is made.
		DataManager dm = DataManager.getManager();
		if (!dm.hasCommandRequest())
		{
			AndroidCommand.makeCommandRequest();
		}
		
		legendOverlayManager.setLayer(layer, index);
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{

		// Wraps to 0 if the list has shrunk since the last tap.
		if (currentIndex >= legends.size())
		{
			currentIndex = 0;
		}

		// Do we have a legend? It is possible that we have a Paint and Rect but
		// no Legend.
		// If there is no legend, do nothing.
		if (legends != null 
				&& legendRect != null 
				&& drawRect != null 
				&& backgroundPaint != null 
				&& legends.size() > 0 
				&& legends.size() > currentIndex 
				&& legends.get(currentIndex) != null)
		{
			int titleHeight = getMapView().getTitleHeight();
			// Centred horizontally: a map 480 wide with a legend 300 wide gives left = 90.
			int leftScreen = mapView.getWidth()/2 - legends.get(currentIndex).getWidth()/2;
			// Size comes from the bitmap at currentIndex.
			drawRect.set(leftScreen, titleHeight, leftScreen + legends.get(currentIndex).getWidth(), titleHeight + legends.get(currentIndex).getHeight());

			// The background band spans the full map width at the legend's height.
			canvas.drawRect(0, titleHeight, mapView.getWidth(), titleHeight + legends.get(currentIndex).getHeight(), backgroundPaint);
			canvas.drawBitmap(legends.get(currentIndex), null, drawRect, null);
		}

		// Returning false asks the map for no immediate redraw.
		return false;
	}

	/**
	 * A rect and a bitmap are necessary for drawing the legend.
	 */
	public void refresh(ImageInterface legend)
	{
		// Null clears slot 0. set(0, ...) requires slot 0 to exist, which setLayer ensures.
		if (legend == null)
		{
			if (legends != null && legends.size() > 0 && legends.get(0) != null)
			{
				legends.get(0).recycle();
			}
			legends.set(0, null);
		}
		else
		{
			ImageInterface tempIf = legend;
			ImageImpl tempImg = (ImageImpl) tempIf;
			if (tempImg != null && tempImg.getBitmap() != null)
			{
				legends.set(0, tempImg.getBitmap());
				legendRect = new Rect(0, 0, legends.get(0).getWidth(), legends.get(0).getHeight());
			}
		}

		// Relayout lets the map pick up the new legend size.
		this.getMapView().relayout();
	}
	@Override
	public void refresh(ImageInterface legend, int index)
	{
		// A null legend clears the slot at index; an index past the end has no slot to clear.
		if (legend == null)
		{
			if (legends != null && legends.size() > index && legends.get(index) != null)
			{
				legends.get(index).recycle();
			}
			if (legends.size() > index)
			{
				legends.set(index, null);
			}
		}
		else
		{
			if(legends.size() > index)
			{
				ImageInterface tempIf = legend;
				ImageImpl tempImg = (ImageImpl) tempIf;
				if (tempImg != null && tempImg.getBitmap() != null)
				{
					legends.set(index, tempImg.getBitmap());
					legendRect = new Rect(0, 0, legends.get(index).getWidth(), legends.get(index).getHeight());
				}
			}
			else
			{
				// Null placeholders fill any gap, so the appended bitmap lands at index.
				ImageInterface tempIf = legend;
				ImageImpl tempImg = (ImageImpl) tempIf;
				if (tempImg != null && tempImg.getBitmap() != null)
				{
					while (legends.size() < index)
					{
						legends.add(null);
					}
					legends.add(tempImg.getBitmap());
					legendRect = new Rect(0, 0, legends.get(index).getWidth(), legends.get(index).getHeight());
				}
			}
		}

		this.getMapView().relayout();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView)
	{
		int fingX = (int) e.getX();
		int fingY = (int) e.getY();
		
		// Taps are tested on release against drawRect, the area the legend was last drawn in.
		if(e.getAction() == MotionEvent.ACTION_UP)
		{
			if(drawRect.contains(fingX, fingY))
			{
				currentIndex++;
				if(currentIndex > legends.size() - 1)
					currentIndex = 0;
				// Asks the map to redraw with the new legend. Returning false
				// lets other overlays still receive the event.
				mapView.invalidate();
			}
		}
		
		return false;
	}


}
