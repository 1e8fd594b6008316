/*
 * Holds a screen width and height for an Activity and fills them in one of four ways: raw display
 * size, resource DisplayMetrics in pixels, window metrics divided by density, or window metrics in
 * pixels. Most of the init methods log what they read at error level, and each then stores its
 * values through the setters. The fields stay 0 until an init method or a setter runs, and the
 * getters return whatever was stored last.
 */
package org.brisarex.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScreenState {

    public int screenWidth;
    public int screenHeight;
    private String TAG = ScreenState.class.getSimpleName();

    /**
     * Must be non-null, because every init method dereferences it for its window manager or
     * resources.
     */
    public Activity context;

    public ScreenState(Activity context){
        this.context = context;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 以像素为单位获取屏幕宽、高
     */
    public void initScreenFunction1(){
        // Reads the display size in pixels straight from the default display.
        int screenWidth1 = context.getWindowManager().getDefaultDisplay().getWidth();   //获取屏幕分辨率宽度
        int screenHeight1 = context.getWindowManager().getDefaultDisplay().getHeight();
        Log.e(TAG + "  getDefaultDisplay", "screenWidth=" + screenWidth1 + "; screenHeight=" + screenHeight1);
        setScreenWidth(screenWidth1);
        setScreenHeight(screenHeight1);
    }

    /**
     * 以像素为单位获取屏幕宽、高
     */
    public void initScreenFunction2(){
        DisplayMetrics metric = new DisplayMetrics();
        // The freshly allocated DisplayMetrics is replaced at once by the Resources' own metrics
        // object, so the values come from the resource configuration.
        metric = context.getResources().getDisplayMetrics();
        float density = metric.density;         //屏幕密度（0.75 / 1.0 / 1.5）
        int densityDPI = metric.densityDpi;      //屏幕密度DPI（120 / 160 / 240）
        float xdpi = metric.xdpi;
        float ydpi = metric.ydpi;
        Log.e(TAG + "  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
        Log.e(TAG + "  DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);
        int screenWidthPx = metric.widthPixels;  //屏幕宽（像素，如：480px）
        int screenHeightPx = metric.heightPixels;  //屏幕高（像素，如：800px）
        setScreenWidth(screenWidthPx);
        setScreenHeight(screenHeightPx);
    }

    /**
     * 按屏幕密度换算后的宽、高
     */
    public void initScreenFunction3(){
        DisplayMetrics metric1 = new DisplayMetrics();
        // getMetrics fills the object it is given, so here the allocated DisplayMetrics is the one
        // actually read.
        context.getWindowManager().getDefaultDisplay().getMetrics(metric1);

        float density = metric1.density;         //屏幕密度（0.75 / 1.0 / 1.5）
        int densityDPI = metric1.densityDpi;      //屏幕密度DPI（120 / 160 / 240）

        float xdpi = metric1.xdpi;
        float ydpi = metric1.ydpi;
        Log.e(TAG + "  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
        Log.e(TAG + "  DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);

        // Despite the names, these are still raw pixel counts; the conversion to
        // density-independent units happens below.
        int screenWidthDip = metric1.widthPixels;  //屏幕宽（像素）
        int screenHeightDip = metric1.heightPixels;  //屏幕高（像素）
        Log.e(TAG + "  DisplayMetrics(222)", "screenWidthDip=" + screenWidthDip + "; screenHeightDip=" + screenHeightDip);

        // Adding 0.5f before the int cast rounds to the nearest value: 800 px at density 1.5 gives
        // 533.8, which is stored as 533.
        screenWidth = (int) (metric1.widthPixels / density + 0.5f);      //宽度像素除以密度
        screenHeight = (int) (metric1.heightPixels / density + 0.5f);    //高度像素除以密度

        Log.e(TAG + "  DisplayMetrics(222)", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);
        // The fields were already assigned above, so these calls store the same values again.
        setScreenWidth(screenWidth);
        setScreenHeight(screenHeight);
    }

    public void initScreenFunction4(){
        DisplayMetrics metric2 = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric2);
        // Same source as initScreenFunction3 but keeps raw pixels, so 480x800 stays 480x800
        // instead of becoming 320x533 at density 1.5.
        screenWidth = metric2.widthPixels;
        screenHeight= metric2.heightPixels;
        setScreenWidth(screenWidth);
        setScreenHeight(screenHeight);
    }

    /**
     * Public setters let callers override the measured values, and there is no range check, so
     * zero or negative sizes are stored as given.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
