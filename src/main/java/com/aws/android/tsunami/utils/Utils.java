/*
 * Holds small helpers for locale and package details: whether a country string means the United
 * States, the installed version name, and the device country, language and a lowercase culture
 * code. The locale methods each read the device locale through UrlUtils.getDeviceLocale and keep
 * no state, so they can be called in any order.
 */
package com.aws.android.tsunami.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.api.security.utils.UrlUtils;

import java.util.Locale;

public class Utils {

  public static final String COUNTRY_CODE_USA = "US";
  public static final String COUNTRY_UNITED_STATES = "United States";
  public static final String ISO_COUNTRY_CODE_USA = "USA";


  /**
   * True only for a non-empty value that equals "US", "USA" or "United States", ignoring case;
   * null or "" gives false, so "usa" gives true and "U.S." gives false.
   */
  public static boolean isUS(final @Nullable String country) {
    return !TextUtils.isEmpty(country) &&
      (country.equalsIgnoreCase(COUNTRY_CODE_USA) || country.equalsIgnoreCase(ISO_COUNTRY_CODE_USA) || country.equalsIgnoreCase(COUNTRY_UNITED_STATES));
  }

  @NonNull
  public static String getVersionName(@NonNull final Context context) {
    // Kept when getPackageInfo throws NameNotFoundException or returns no PackageInfo.
    String versionName = "1.0";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      if (pInfo != null) {
        versionName = pInfo.versionName;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }


  /**
   * Returns the culture code of the device locale as lower case "language-country" when the
   * language matches the app's locale language, otherwise "en-us".
   *
   * @return cultureCode
   */
  public static String getCultureCode(@NonNull final Context context) {
    final Locale deviceLocale = UrlUtils.getDeviceLocale(context);
    final String language = deviceLocale.getLanguage();
    final String country = deviceLocale.getCountry();
    // Both parts must be non-empty, and the device language must exactly equal the locale_language
    // string resource; for example, language "es" and country "MX" with that resource set to "es"
    // give "es-mx", while a locale with no country falls through to "en-us".
    if (!TextUtils.isEmpty(language.toLowerCase()) && !TextUtils.isEmpty(country.toLowerCase())) {

      if (language.equals(context.getResources().getString(R.string.locale_language))) {
        return language.toLowerCase()
          + "-"
          + country.toLowerCase();
      }
    }
    return "en-us";
  }

  public static String getCountry(final @NonNull Context context) {
    final Locale deviceLocale = UrlUtils.getDeviceLocale(context);
    return deviceLocale.getCountry();
  }

  public static String getLanguage(final @NonNull Context context) {
    final Locale deviceLocale = UrlUtils.getDeviceLocale(context);
    return deviceLocale.getLanguage();
  }
}
