/*
 * Reads screen geometry from the default display and caches it in static fields, converts dp to
 * pixels, and posts runnables to the main thread. The width and height getters fill the same two
 * caches, so whichever runs first serves both. saveStatusBarHeight stores a measured status bar
 * height in PreferenceStore, and getStatusBarHeight reads it back, falling back to the framework
 * resource and then to 25dp.
 */
package com.beldelin.dodo.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.log.Logger;

public class DisplayUtils {
    /**
     * Zero means not yet read; both screen getters write width and height together.
     */
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;
    private static double cachedScreenSize = 0;
    /**
     * Read once from the system resources at class load and used by dpToPx.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    public static float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the diagonal in inches, computed once and then served from the cache; if no window
     * manager is available the result stays 0 and the next call tries again.
     */
    public static double getScreenSize(Context context) {
        double result;
        if (cachedScreenSize > 0) {
            result = cachedScreenSize;
        } else {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int widthPx = metrics.widthPixels;
                int heightPx = metrics.heightPixels;
                int dpi = metrics.densityDpi;
                Logger.debugFormat("UIUtils", "screen dpi: %d", dpi);
                // Pixels divided by dots per inch gives inches, e.g. 1080x1920 at 480 dpi gives
                // 2.25 by 4, whose diagonal is about 4.59.
                float width = (float) widthPx / dpi;
                float height = (float) heightPx / dpi;
                cachedScreenSize = Math.sqrt(width * width + height * height);
            }

            Logger.debugFormat("UIUtils", "screen size: %f", cachedScreenSize);
            result = cachedScreenSize;
        }

        return result;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
     * density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(int dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    public static void saveStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // A top of 0 means no status bar offset was measured, so nothing is stored and
        // getStatusBarHeight keeps using its fallbacks.
        if (frame.top > 0) {
            PreferenceStore.putIntPref("statusbar_height", frame.top);
        }
    }

    public static void runOnUiThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void runDelayed(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    /**
     * Returns 0 if the window manager cannot be obtained and no earlier call has cached a width.
     */
    public static int getScreenWidth(Context context) {
        int result;
        if (cachedWidth > 0) {
            result = cachedWidth;
        } else {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                cachedWidth = metrics.widthPixels;
                cachedHeight = metrics.heightPixels;
            }

            result = cachedWidth;
        }

        return result;
    }

    public static int getScreenHeight(Context context) {
        int result;
        if (cachedHeight > 0) {
            result = cachedHeight;
        } else {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                cachedWidth = metrics.widthPixels;
                cachedHeight = metrics.heightPixels;
            }

            result = cachedHeight;
        }

        return result;
    }

    /**
     * The stored measurement wins; only when it is missing or not positive does this try the
     * framework status_bar_height dimension and then 25dp.
     */
    public static int getStatusBarHeight(Context context) {
        int height = PreferenceStore.getIntPref("statusbar_height", 0);
        if (height <= 0) {
            Resources resources = context.getResources();
            int resourceId = resources
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
            if (height <= 0) {
                height = dpToPx(25);
            }
        }

        return height;
    }
}
