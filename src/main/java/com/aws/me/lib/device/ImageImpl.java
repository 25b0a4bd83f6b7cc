/*
 * Android implementation of ImageInterface backed by a BitmapDrawable. An image comes from a
 * stream, from a drawable resource found by name or id through AndroidContext.getContext(), or
 * from copy, which duplicates the pixels. A name lookup that misses is retried once under a
 * substitute name from convertToIconWithoutText. Decoding failures, including Errors such as
 * running out of memory, are logged and give a null bitmap or image.
 */
package com.aws.me.lib.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.aws.android.tsunami.log.LogImpl;

import java.io.InputStream;

public class ImageImpl implements ImageInterface {
    private BitmapDrawable drawable;

    public ImageImpl(InputStream is) {
        drawable = new BitmapDrawable(is);
    }

    /**
     * Takes the drawable as given; copy uses it so the new instance owns the duplicated bitmap.
     */
    private ImageImpl(BitmapDrawable bd) {
        drawable = bd;
    }

    /**
     * Used by the loaders, whose bitmap is null when the lookup or decoding failed.
     */
    private ImageImpl(Bitmap b) {
        drawable = new BitmapDrawable(b);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Bitmap getBitmap() {
        return drawable.getBitmap();
    }


    /**
     * After recycle the bitmap can no longer be drawn, but this instance still references it;
     * images made earlier by copy keep their own pixels.
     */
    public void release() {
        if (drawable.getBitmap() != null) drawable.getBitmap().recycle();
    }

    /**
     * Throws NullPointerException when the drawable has no bitmap; the copy keeps the source's
     * config and mutability.
     */
    public ImageInterface copy() {
        // The copy wraps a new BitmapDrawable around a separate copy of the current bitmap.
        Bitmap b = drawable.getBitmap();
        return new ImageImpl(new BitmapDrawable(b.copy(b.getConfig(), b.isMutable())));
    }

    public int getHeight() {
        // Reports 0 when no drawable or no bitmap was set.
        return (this.drawable == null || drawable.getBitmap() == null)? 0: drawable.getBitmap().getHeight();
    }

    public void getRGB(int[] source, int offset, int widthOfImage, int x, int y, int width, int height) {
        
    }

    public int getWidth() {
        return (this.drawable == null || drawable.getBitmap() == null)? 0: drawable.getBitmap().getWidth();
    }

    public ImageInterface getImage(int width, int height, int xOffSet, int yOffset) {
        return null;
    }
    
    /**
     * Wraps whatever loadBitmap returns, including null, without checking it.
     */
    public static ImageInterface loadImage(String name) {
        return new ImageImpl(loadBitmap(name));
    }
    
    /**
     * getIdentifier returns 0 when no drawable has that name. The lookup is then retried under the
     * substitute name, and if that also misses, an error is logged. For example, a miss on cond027
     * retries as cond032. The getContext calls sit outside the try, so an Error from an empty
     * AndroidContext reaches the caller.
     */
    public static Bitmap loadBitmap(String name) {
        if(AndroidContext.getContext() != null) {
            int resID = AndroidContext.getContext().getResources().getIdentifier(name, "drawable", AndroidContext.getContext().getPackageName());
            if(resID <= 0) {
                name = convertToIconWithoutText(name);
                resID = AndroidContext.getContext().getResources().getIdentifier(name, "drawable", AndroidContext.getContext().getPackageName());
            }
            if(resID > 0) {
                try {
                    // decodeResource can itself return null when the data can't be decoded, and
                    // that null is returned as is.
                    return BitmapFactory.decodeResource(AndroidContext.getContext().getResources(), resID);
                } catch(Exception e) {
                    LogImpl.getLog().error(e.getMessage());
                } catch(Error e) {
                    LogImpl.getLog().error(e.getMessage());
                }
            } else LogImpl.getLog().error("Failed to load image: " + name);
        }
        return null;
    }
    
    /**
     * Branches are tested in order and the first match wins, so a name listed twice takes the
     * earlier target: cond175 becomes cond056 and cond169 becomes cond160, not cond161. The
     * mapping is applied once, so cond123 becomes cond048 even though cond048 itself maps to
     * cond046. A name that matches no branch comes back unchanged.
     */
    private static String convertToIconWithoutText(String name) {
        if(name.compareTo("cond175") == 0)
            name = "cond056";
        else if (name.compareTo("cond011") == 0 || name.compareTo("cond055") == 0 || name.compareTo("cond169") == 0)
            name = "cond160";
        else if (name.compareTo("cond027") == 0)
            name = "cond032";
        else if (name.compareTo("cond015") == 0 || name.compareTo("cond020") == 0)
            name = "cond014";
        else if (name.compareTo("cond019") == 0)
            name = "cond009";
        else if (name.compareTo("cond021") == 0 || name.compareTo("cond028") == 0 || name.compareTo("cond090") == 0 || name.compareTo("cond091") == 0 || name.compareTo("cond092") == 0 || name.compareTo("cond099") == 0 || name.compareTo("cond100") == 0 || name.compareTo("cond101") == 0)
            name = "cond036";
        else if(name.compareTo("cond022") == 0 || name.compareTo("cond030") == 0)
            name = "cond006";
        else if(name.compareTo("cond029") == 0)
            name = "cond008";
        else if(name.compareTo("cond038") == 0)
            name = "cond041";
        else if(name.compareTo("cond039") == 0)
            name = "cond040";
        else if(name.compareTo("cond042") == 0)
            name = "cond045";
        else if(name.compareTo("cond043") == 0)
            name = "cond044";
        else if(name.compareTo("cond048") == 0 || name.compareTo("cond049") == 0)
            name = "cond046";
        else if(name.compareTo("cond059") == 0 || name.compareTo("cond061") == 0)
            name = "cond058";
        else if(name.compareTo("cond078") == 0 || name.compareTo("cond079") == 0 || name.compareTo("cond080") == 0)
            name = "cond161";
        else if(name.compareTo("cond081") == 0 || name.compareTo("cond082") == 0 || name.compareTo("cond083") == 0 || name.compareTo("cond087") == 0 || name.compareTo("cond088") == 0 || name.compareTo("cond089") == 0)
            name = "cond046";
        else if(name.compareTo("cond084") == 0 || name.compareTo("cond085") == 0 || name.compareTo("cond086") == 0)
            name = "cond009";
        else if(name.compareTo("cond093") == 0 || name.compareTo("cond094") == 0 || name.compareTo("cond095") == 0)
            name = "cond053";
        else if(name.compareTo("cond096") == 0 || name.compareTo("cond097") == 0 || name.compareTo("cond098") == 0)
            name = "cond032";
        else if(name.compareTo("cond102") == 0 || name.compareTo("cond103") == 0 || name.compareTo("cond104") == 0)
            name = "cond078";
        else if(name.compareTo("cond105") == 0 || name.compareTo("cond106") == 0 || name.compareTo("cond107") == 0)
            name = "cond018";
        else if(name.compareTo("cond108") == 0 || name.compareTo("cond109") == 0 || name.compareTo("cond110") == 0)
            name = "cond041";
        else if(name.compareTo("cond111") == 0 || name.compareTo("cond112") == 0 || name.compareTo("cond113") == 0)
            name = "cond040";
        else if(name.compareTo("cond114") == 0 || name.compareTo("cond115") == 0 || name.compareTo("cond116") == 0)
            name = "cond045";
        else if(name.compareTo("cond117") == 0 || name.compareTo("cond118") == 0 || name.compareTo("cond119") == 0)
            name = "cond044";
        else if(name.compareTo("cond120") == 0 || name.compareTo("cond121") == 0 || name.compareTo("cond122") == 0)
            name = "cond046";
        else if(name.compareTo("cond123") == 0 || name.compareTo("cond124") == 0 || name.compareTo("cond125") == 0)
            name = "cond048";
        else if(name.compareTo("cond126") == 0 || name.compareTo("cond127") == 0 || name.compareTo("cond128") == 0 || name.compareTo("cond129") == 0 || name.compareTo("cond130") == 0 || name.compareTo("cond131") == 0 || name.compareTo("cond138") == 0 || name.compareTo("cond144") == 0 || name.compareTo("cond146") == 0 || name.compareTo("cond154") == 0 || name.compareTo("cond155") == 0 || name.compareTo("cond164") == 0 || name.compareTo("cond169") == 0 || name.compareTo("cond172") == 0 || name.compareTo("cond175") == 0 || name.compareTo("cond176") == 0)
            name = "cond161";
        else if(name.compareTo("cond132") == 0 || name.compareTo("cond133") == 0 || name.compareTo("cond134") == 0 || name.compareTo("cond135") == 0 || name.compareTo("cond136") == 0 || name.compareTo("cond137") == 0 || name.compareTo("cond139") == 0 || name.compareTo("cond141") == 0 || 
                name.compareTo("cond152") == 0 || name.compareTo("cond153") == 0 || name.compareTo("cond156") == 0 || name.compareTo("cond157") == 0 || name.compareTo("cond165") == 0 || name.compareTo("cond166") == 0 || name.compareTo("cond167") == 0 || name.compareTo("cond168") == 0 || 
                name.compareTo("cond170") == 0 || name.compareTo("cond171") == 0 || name.compareTo("cond173") == 0 || name.compareTo("cond174") == 0)
            name = "cond163";
        return name;
    }
    
    /**
     * Unlike in loadBitmap, the getContext call sits inside the try, so an empty AndroidContext is
     * logged and yields null here. A null from decodeResource is still wrapped in an ImageImpl.
     */
    public static ImageInterface loadImage(int id) {
        try {
            return new ImageImpl(BitmapFactory.decodeResource(AndroidContext.getContext().getResources(), id));
        } catch(Exception e) {
            LogImpl.getLog().error(e.getMessage());
        } catch(Error e) {
            LogImpl.getLog().error(e.getMessage());
        }
        return null;
    }
}
