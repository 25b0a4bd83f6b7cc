/*
 * Reads the installed package's version code and name, keeps the last-seen version in default
 * shared preferences, and compares dotted version strings. At startup the application compares the
 * current code with the stored one; on a mismatch it calls saveVersionDetails, which records the
 * new version along with the version it replaced, so the next launch sees a match. Each getter
 * falls back to 0 or an empty string when the lookup fails. isNewVersionInstalled compares major,
 * minor and patch numerically and ignores anything after a hyphen. The single shared instance has
 * no fields, so all state lives in preferences.
 */
package com.aws.android.tsunami.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.utils.DeviceInfo;

import java.util.regex.Pattern;

/**
 * Helper class to manage versions of the application.
 */
public class VersionManager {
    private static final String TAG = "VersionManager";

    /**
     * Created on the first getInstance call; it carries no fields, so every caller shares one
     * stateless helper.
     */
    private static VersionManager instance;

    private VersionManager() {

    }

    public static VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    /**
     * Writes all five values in one editor and applies them together, so the stored name and code
     * describe the same version on the next read.
     */
    public void saveVersionDetails(Context context, String currentVersionName,
                                     String storedVersionName, long currentVersionCode,
                                     long storedVersionCode) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // getStoredVersionName and getStoredVersionCode read these keys back, so after this call
        // the next launch compares equal and is not treated as a first run.
        editor.putString(context.getString(R.string.prefs_version), currentVersionName);
        // Resets the stored background data timestamp to 0 whenever the version details are saved,
        // that is, on every version change.
        editor.putLong(context.getString(R.string.background_data_timestamp), 0);
        // The previous name and code go under separate upgraded-from keys. On a fresh install
        // these hold the defaults "" and 0.
        editor.putString(context.getString(R.string.prefs_version_upgraded_from), storedVersionName);
        editor.putLong(context.getString(R.string.prefs_version_code), currentVersionCode);
        editor.putLong(context.getString(R.string.prefs_version_code_upgraded_from), storedVersionCode);
        editor.apply();
    }

    /**
     * This method prints current and stored version details.
     */
    public void printVersionDetails(Context context, long currentVersionCode, long storedVersionCode,
                                      String currentVersionName, String storedVersionName) {
        // The guard covers the info lines as well, so nothing here is logged unless debug logging
        // is on.
        if (LogImpl.getLog().isDebugEnabled()) {
            try {
                LogImpl.getLog().info(TAG + " *************************************************");
                LogImpl.getLog().info(TAG + " *************************************************");
                LogImpl.getLog().debug(TAG + " printVersionDetails: currentVersionCode: "
                        + currentVersionCode + " storedVersionCode: " + storedVersionCode);
                LogImpl.getLog().debug(TAG + " printVersionDetails: currentVersionName: "
                        + currentVersionName + " storedVersionName: " + storedVersionName);
                DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics(context);
                LogImpl.getLog().info(TAG + " Screen Size width: " + displayMetrics.widthPixels
                        + " height: " + displayMetrics.heightPixels);
                // Dividing pixels by density gives dp; for example, 1080 px at density 3.0 logs
                // 360 dp.
                LogImpl.getLog().info(TAG + " Screen Size in dp width: "
                        + displayMetrics.widthPixels / displayMetrics.density
                        + " height: " + displayMetrics.heightPixels / displayMetrics.density);
                LogImpl.getLog().info(TAG + " Screen Density: " + DeviceInfo.getDensityString(context));
            } catch (Exception e) {
                // A failure in the display lookup is only printed, so logging can never interrupt
                // the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * This method gets current app version.
     */
    public long getCurrentVersionCode(Context context) {
        // Stays 0 if the package lookup throws, so the result then differs from any non-zero
        // stored code.
        long currentVersionCode = 0;
        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists only from API 28. Older releases expose only the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                currentVersionCode = packageInfo.getLongVersionCode();
            } else {
                currentVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogImpl.getLog().debug(TAG + "Exception " + e.getMessage());
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + "Exception " + e.getMessage());
        }
        LogImpl.getLog().debug(TAG + "CurrentVersionCode " + currentVersionCode);
        return currentVersionCode;
    }

    /**
     * This method returns current version code which is stored in preferences
     */
    public long getStoredVersionCode(Context context) {
        long storedVersionCode = 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // SharedPreferences throws ClassCastException when the key holds a different type. The
            // catch then rereads the key as an int, so a code stored as an int is still returned,
            // widened to long.
            storedVersionCode = settings.getLong(context.getString(R.string.prefs_version_code), 0);
        } catch (Exception e) {
            int versionCode = settings.getInt(context.getString(R.string.prefs_version_code), 0);
            storedVersionCode = versionCode;
        }
        LogImpl.getLog().debug(TAG + "StoredVersionCode " + storedVersionCode);
        return storedVersionCode;
    }

    /**
     * This method returns current version name
     */
    public String getCurrentVersionName(Context context) {
        // Returned unchanged when the package lookup fails.
        String currentVersionName = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            currentVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogImpl.getLog().debug(TAG + "Exception " + e.getMessage());
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + "Exception " + e.getMessage());
        }
        LogImpl.getLog().debug(TAG + "CurrentVersionName " + currentVersionName);
        return currentVersionName;
    }

    /**
     * This method returns the stored version name from the shared preference.
     */
    public String getStoredVersionName(Context context) {
        String storedVersionName = "";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "" when nothing has been saved; the application treats an empty stored name
        // as a fresh install.
        storedVersionName = settings.getString(context.getString(R.string.prefs_version), "");
        LogImpl.getLog().debug(TAG + "StoredVersionName " + storedVersionName);
        return storedVersionName;
    }

    /**
     * This method checks if the new version is installed during app upgrade.
     */
    public boolean isNewVersionInstalled(Context context, String newVersion) {
        // A null or empty newVersion skips the comparison and falls through to return true.
        if (!TextUtils.isEmpty(newVersion)) {
            try {
                String currentInstalledVersion = getCurrentVersionName(context);
                LogImpl.getLog().debug(TAG + "isNewVersionInstalled newVersion" + newVersion);
                LogImpl.getLog().debug(TAG + "isNewVersionInstalled currentInstalledVersion" + currentInstalledVersion);

                currentInstalledVersion = currentInstalledVersion.trim();
                // Pattern.quote is needed because split takes a regex, and an unquoted "." would
                // match every character. Anything after the first hyphen is dropped; for example,
                // "2.10.3-beta" becomes "2.10.3", then 2, 10 and 3.
                String[] split = currentInstalledVersion.split(Pattern.quote("-"));
                String[] subSplitCurrentInstalledVersion = split[0].split(Pattern.quote("."));
                // A version with fewer than three dotted parts, or with a non-numeric part, throws
                // here and ends up returning true.
                int cMajor = Integer.parseInt(subSplitCurrentInstalledVersion[0]);
                int cMinor = Integer.parseInt(subSplitCurrentInstalledVersion[1]);
                int cPatch = Integer.parseInt(subSplitCurrentInstalledVersion[2]);

                newVersion = newVersion.trim();
                String[] split1 = newVersion.split(Pattern.quote("-"));
                String[] subSplitNewVersion = split1[0].split(Pattern.quote("."));
                int nMajor = Integer.parseInt(subSplitNewVersion[0]);
                int nMinor = Integer.parseInt(subSplitNewVersion[1]);
                int nPatch = Integer.parseInt(subSplitNewVersion[2]);

                // Installed version is older than the new version.
                if (cMajor < nMajor || (cMajor == nMajor && (cMinor < nMinor
                        || (cMinor == nMinor && cPatch < nPatch)))) {
                    // Example: installed 2.9.5 against new 2.10.0 gives equal majors and 9 < 10,
                    // so false. Installed 2.10.0 against new 2.10.0 matches no branch, so true.
                    return false;
                }
            } catch (Exception e) {
                // Any parse failure is swallowed, so the method reports the new version as
                // installed.
                LogImpl.getLog().debug(TAG + "isNewVersionInstalled Exception" + e.getMessage());
            }
        }
        // True means the installed version is the same or newer, or that the comparison could not
        // be made.
        return true;
    }
}
