/*
 * Display helpers: dp/px conversion, screen size class and orientation, system bar and action bar
 * heights, window sizes, and toggling immersive mode for an Activity or Dialog window. Navigation
 * bar height builds on the soft-key check, the orientation test and dp conversion, and falls back
 * to a dp minimum. Several methods cast the Context to Activity, so they need an Activity rather
 * than an application context.
 */
package com.taldaro.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {
    public static final int SIZE_NORMAL = Configuration.SCREENLAYOUT_SIZE_NORMAL;
    public static final int SIZE_LARGE = Configuration.SCREENLAYOUT_SIZE_LARGE;
    public static final int SIZE_XLARGE = Configuration.SCREENLAYOUT_SIZE_XLARGE;

    public static final int MIN_NAVIGATION_BAR_HEIGHT_PORTRAIT_DP = 48;
    public static final int MIN_NAVIGATION_BAR_HEIGHT_LANDSCAPE_DP = 42;

    /**
     * Hides navigation and status bars with sticky immersive mode, so a swipe shows them briefly
     * before they hide again. The version check skips all of this below API 19, where the sticky
     * flag does not exist.
     */
    @TargetApi(19)
    private static void applyImmersiveFlags(final Window window) {
        if (Build.VERSION.SDK_INT >= 19) {
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Clears the hide flags but keeps the three layout flags, so content stays laid out behind the
     * bars and does not jump when toggling.
     */
    @TargetApi(19)
    private static void applyVisibleFlags(final Window window) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 5 dip at density 1.5 gives 7.5 + 0.5 = 8
     * px.
     */
    public static int dipToPx(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dip * scale + 0.5);
    }

    /**
     * Derives density from densityDpi over the 160 baseline and truncates: 5 dp at 240 dpi gives
     * 7.5, returned as 7, one less than dipToPx.
     */
    public static int dpToPx(Context context, int dp) {
        final float density = context.getResources().getDisplayMetrics().densityDpi / 160f;

        return (int) (dp * density);
    }

    /**
     * Resolves the theme's actionBarSize attribute into pixels; returns 0 when the theme does not
     * define it.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();

        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelOffset(typedValue.data, context.getResources().getDisplayMetrics());
        }

        return 0;
    }

    /**
     * The context must be an Activity; the cast throws ClassCastException otherwise.
     */
    public static int getHeight(Context context) {
        return getHeight((Activity) context);
    }

    public static int getImmutableHeight(Context context) {
        return getImmutableHeight((Activity) context);
    }

    /**
     * The display's pixel sizes are passed straight in as measure specs, whose mode bits are then
     * zero, meaning UNSPECIFIED, so the view reports its preferred size. Returns 0 for a
     * non-Activity context.
     */
    public static int getMeasuredHeight(Context context, final View view) {
        if (!(context instanceof Activity)) return 0;

        final WindowManager windowManager = ((Activity) context).getWindowManager();
        final Display display = windowManager.getDefaultDisplay();
        view.measure(display.getWidth(), display.getHeight());
        return view.getMeasuredHeight();
    }

    public static int getMeasuredWidth(Context context, final View view) {
        if (!(context instanceof Activity)) return 0;

        final WindowManager windowManager = ((Activity) context).getWindowManager();
        final Display display = windowManager.getDefaultDisplay();
        view.measure(display.getWidth(), display.getHeight());
        return view.getMeasuredWidth();
    }

    public static int getMinimumNavigationBarHeight(Context context) {
        if (isPortrait(context)) {
            return dpToPx(context, MIN_NAVIGATION_BAR_HEIGHT_PORTRAIT_DP);
        } else {
            return dpToPx(context, MIN_NAVIGATION_BAR_HEIGHT_LANDSCAPE_DP);
        }
    }

    /**
     * Reads the framework's navigation_bar_height dimension only when the device lacks a hardware
     * Home or Back key. If that yields 0 but soft keys are detected, it substitutes the
     * orientation-based minimum. Otherwise the result is 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;

        if (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME) || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            final int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

            if (id > 0) {
                navigationBarHeight = context.getResources().getDimensionPixelSize(id);
            }
        }

        if (navigationBarHeight == 0 && hasSoftKeys(context)) {
            navigationBarHeight = getMinimumNavigationBarHeight(context);
        }

        return navigationBarHeight;
    }

    /**
     * Compares the default display's current width and height, so the result follows rotation; a
     * square display counts as portrait.
     */
    public static int getOrientation(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final int width = display.getWidth();
        final int height = display.getHeight();

        return width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Keeps only the size bits of screenLayout, which can also be small or undefined, values with
     * no constant here.
     */
    public static int getSize(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        return configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getStatusBarHeight(Context context) {
        final int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getWidth(Context context) {
        return getWidth((Activity) context);
    }

    /**
     * From API 17 on, any gap between the real display size and the app-usable size counts as room
     * for on-screen keys: real height 1920 with usable 1794 gives true. Earlier versions assume
     * soft keys when there is neither a permanent Menu key nor a hardware Back key. On API 17+ the
     * context must be an Activity.
     */
    public static boolean hasSoftKeys(Context context) {
        boolean hasSoftwareKeys;

        if (Build.VERSION.SDK_INT >= 17) {
            final Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            final int realWidth = realDisplayMetrics.widthPixels;
            final int realHeight = realDisplayMetrics.heightPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            final int displayWidth = displayMetrics.widthPixels;
            final int displayHeight = displayMetrics.heightPixels;

            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }

        return hasSoftwareKeys;
    }

    public static void hideSystemUI(Activity activity) {
        final Window window = activity.getWindow();

        applyImmersiveFlags(window);
    }

    public static boolean isLandscape(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPhone(Context context) {
        return getSize(context) == SIZE_NORMAL;
    }

    public static boolean isPortrait(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Same tests as hasSoftKeys, except that on API 17+ only a height gap counts, so a width gap
     * from keys placed at the side returns false.
     */
    public static boolean isSoftKeyBottom(Context context) {
        boolean isBottom;

        if (Build.VERSION.SDK_INT >= 17) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            final int realHeight = realDisplayMetrics.heightPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            final int displayHeight = displayMetrics.heightPixels;

            isBottom = (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            isBottom = !hasMenuKey && !hasBackKey;
        }

        return isBottom;
    }

    /**
     * Truncates like dpToPx: 100 px at 480 dpi is 100 / 3.0 = 33.3, returned as 33.
     */
    public static int pxToDp(Context context, int px) {
        final float density = context.getResources().getDisplayMetrics().densityDpi / 160f;

        return (int) (px / density);
    }

    public static void showSystemUI(Activity activity) {
        final Window window = activity.getWindow();

        applyVisibleFlags(window);
    }

    /**
     * Height of the visible display frame, which shrinks when the status bar or soft keyboard
     * covers the window; getImmutableHeight reads display metrics, which the keyboard leaves
     * unchanged.
     */
    public static int getHeight(Activity activity) {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        return rect.height();
    }

    public static int getImmutableHeight(Activity activity) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    public static int getWidth(Activity activity) {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        return rect.width();
    }

    @TargetApi(19)
    public static void hideSystemUI(Dialog dialog) {
        final Window window = dialog.getWindow();

        applyImmersiveFlags(window);
    }

    public static void showSystemUI(Dialog dialog) {
        final Window window = dialog.getWindow();

        applyVisibleFlags(window);
    }

    /**
     * Float overload for fractional dp, truncating the same way: 1.5 dp at 320 dpi gives 3 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().densityDpi / 160f;

        return (int) (dp * density);
    }
}
