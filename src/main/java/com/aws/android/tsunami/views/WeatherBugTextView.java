/*
 * An AppCompatTextView that draws its text in one of six fonts from the app's assets, one of them
 * a medium weight. The typefaces are static and shared by all instances, loaded once by
 * initTypefaces, which the constructors and static getters call before any font is read.
 * Constructors given attributes read a font name from the first attribute of R.styleable.TextView,
 * use the regular font when the name is unknown or missing, and set the line spacing to 1.1;
 * setTypeface(String) changes the font afterwards.
 */
package com.aws.android.tsunami.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.aws.android.tsunami.R;

public class WeatherBugTextView extends AppCompatTextView {
  /**
   * Null until initTypefaces first runs; a non-null normalTypeface marks all six as loaded.
   */
  private static Typeface normalTypeface;
  private static Typeface handwritingTypeface;
  private static Typeface boldTypeface;
  private static Typeface boldCondensedTypeface;
  private static Typeface liteTypeface;
  private static Typeface mediumTypeface;

  /**
   * Font names read from the layout attribute or passed to setTypeface(String).
   */
  public static final String TYPEFACE_NORMAL = "normal";
  public static final String TYPEFACE_HANDWRITING = "handwriting";
  public static final String TYPEFACE_BOLD = "bold";
  public static final String TYPEFACE_BOLD_CONDENSED = "bold_condensed";
  public static final String TYPEFACE_LITE = "lite";
  public static final String TYPEFACE_MEDIUM = "medium";

  public WeatherBugTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  public WeatherBugTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  /**
   * Goes through setTypeface(String) with "normal", which this class maps to the regular font, but
   * skips init, so line spacing keeps the widget default.
   */
  public WeatherBugTextView(Context context) {
    super(context);
    initTypefaces(context);
        setTypeface(TYPEFACE_NORMAL);
  }

  /**
   * Each getter loads the fonts first, so it works before any view exists.
   */
  public static Typeface getBoldTypeface(Context context) {
    initTypefaces(context);
    return boldTypeface;
  }

  public static Typeface getBoldCondensedTypeface(Context context) {
    initTypefaces(context);
    return boldCondensedTypeface;
  }

  public static Typeface getNormalTypeface(Context context) {
    initTypefaces(context);
    return normalTypeface;
  }

  public static Typeface getLiteTypeface(Context context) {
    initTypefaces(context);
    return liteTypeface;
  }

  /**
   * Runs only while normalTypeface is null, so the first caller's context supplies the assets for
   * all later calls.
   */
  private static void initTypefaces(Context context) {
    if (normalTypeface == null) {
      normalTypeface = Typeface.createFromAsset(context.getAssets(),
        "Roboto-Regular.ttf");
      handwritingTypeface = Typeface.createFromAsset(
        context.getAssets(), "Passing Notes.ttf");
      boldTypeface = Typeface.createFromAsset(context.getAssets(),
        "Roboto-Bold.ttf");
      boldCondensedTypeface = Typeface.createFromAsset(
        context.getAssets(), "RobotoCondensed-Bold.ttf");
      liteTypeface = Typeface.createFromAsset(context.getAssets(),
        "Roboto-Light.ttf");
      mediumTypeface = Typeface.createFromAsset(context.getAssets(),
              "Roboto-Medium.ttf");
    }
  }

  /**
   * Expects the fonts to be loaded, which the constructors ensure; null or an unknown name leaves
   * the typeface as it is, while "normal" and "medium" are handled here.
   */
  public void setTypeface(String typeface) {
    if (typeface != null) {
      if (typeface.equals(TYPEFACE_BOLD)) {
        setTypeface(boldTypeface);
      } else if (typeface.equals(TYPEFACE_BOLD_CONDENSED)) {
        setTypeface(boldCondensedTypeface);
      } else if (typeface.equals(TYPEFACE_LITE)) {
        setTypeface(liteTypeface);
      } else if (typeface.equals(TYPEFACE_HANDWRITING)) {
        setTypeface(handwritingTypeface);
      } else if (typeface.equals(TYPEFACE_MEDIUM)) {
        setTypeface(mediumTypeface);
      } else if (typeface.equals(TYPEFACE_NORMAL)) {
        setTypeface(normalTypeface);
      }
    }
  }

  private void init(AttributeSet attrs) {
    initTypefaces(getContext());
    String typefaceAttribute = null;
    if (attrs != null) {
      TypedArray attributes = getContext().obtainStyledAttributes(attrs,
        R.styleable.TextView);
      // Index 0 is the first attribute of R.styleable.TextView; it must be read before recycle().
      typefaceAttribute = attributes.getString(0);
      attributes.recycle();
    }
    if (typefaceAttribute != null) {
      if (typefaceAttribute.equals(TYPEFACE_BOLD)) {
        setTypeface(boldTypeface);
      } else if (typefaceAttribute.equals(TYPEFACE_BOLD_CONDENSED)) {
        setTypeface(boldCondensedTypeface);
      } else if (typefaceAttribute.equals(TYPEFACE_LITE)) {
        setTypeface(liteTypeface);
      } else if (typefaceAttribute.equals(TYPEFACE_HANDWRITING)) {
        setTypeface(handwritingTypeface);
      } else if (typefaceAttribute.equals(TYPEFACE_MEDIUM)) {
        setTypeface(mediumTypeface);
      } else {
        // Unknown names, including "normal", end here on the regular font.
        setTypeface(normalTypeface);
      }
    } else {
      setTypeface(normalTypeface);
    }

    // Adds nothing and scales by 1.1, so a 20 px line height becomes 22 px.
    this.setLineSpacing(0, (float) 1.1);
  }
}
