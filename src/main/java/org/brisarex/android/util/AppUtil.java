/*
 * Reads facts about the current app and the device from PackageManager and ActivityManager, such
 * as its name, icon, version, running processes, services and tasks, and memory, and also tints an
 * activity's status bar. Each method is static and stateless apart from the shared LOGTAG;
 * getAppName, getBitmap and getPackageName are synchronized, so they take turns on the AppUtil
 * class lock. isForeRunningTask builds on getForeRunningTaskPackage, and initSystemBar calls
 * setTranslucentStatus before setting up the tint. Most lookups return a fallback (null, 0, 1 or a
 * fixed version string) instead of throwing when the package cannot be found.
 */
package org.brisarex.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

public class AppUtil {
    /**
     * Tag for the android.util.Log calls; the version methods log failures through this package's
     * own Log class, written with its full name because android.util.Log is imported.
     */
    public static final String LOGTAG = LogUtil.makeLogTag(AppUtil.class);

    /**
     * Resolves the label resource id from the manifest into a string; if labelRes is 0 (a literal
     * label) or lookup fails, the exception is printed and null is returned.
     */
    public synchronized static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            int resId = pi.applicationInfo.labelRes;
            appName = context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * Returns the launcher icon as a Bitmap, reusing the drawable's own bitmap when it already is
     * a BitmapDrawable.
     */
    public synchronized static Bitmap getBitmap(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable icon = packageManager.getApplicationIcon(applicationInfo);
        if (!(icon instanceof BitmapDrawable)) {
            // An adaptive or vector icon is drawn onto a bitmap of its own size.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        }
        BitmapDrawable bd = (BitmapDrawable) icon;
        return bd.getBitmap();
    }

    /**
     * get foreground task package name
     * 
     * @param context
     * @return
     */
    public static String getForeRunningTaskPackage(Context context) {
        Log.d(LOGTAG, "getForeRunningTaskPackage()...");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most one task, the most recent; get(0) throws if the list
        // is empty, which isForeRunningTask catches.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Log.v(LOGTAG, cn.getPackageName());
        return cn.getPackageName();
    }

    /**
     * On success this equals context.getPackageName(); null is returned only when the
     * PackageManager lookup throws.
     */
    public synchronized static String getPackageName(Context context) {
        String packageName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Logs each running process with its pid, uid, private Dalvik memory in KB and hosted
     * packages, then returns the same list unchanged.
     */
    @SuppressWarnings("deprecation")
    public static List<RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        Log.d(LOGTAG, "getRunningAppProcessInfo()...");

        // 当前正在运行的应用
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> pis = am.getRunningAppProcesses();
        for (int i = 0; i < pis.size(); i++) {
            RunningAppProcessInfo info = pis.get(i);
            int pid = info.pid; // 获得该进程的ID
            int uid = info.uid; // 获得该进程的唯一用户ID
            String processName = info.processName;
            // 该进程占用的内存大小
            android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] { pid });
            int memSize = memoryInfo[0].dalvikPrivateDirty;
            Log.v(LOGTAG, "process name: " + processName + " pid: " + pid + " uid: " + uid + " memory size is -->"
                    + memSize + "kb");

            String[] pkgNameList = info.pkgList; // 获得运行在该进程里的所有应用程序包
            for (String packageName : pkgNameList) {
                Log.v(LOGTAG, "package name " + packageName + " in process id is -->" + pid);
            }
        }

        return pis;
    }

    /**
     * get running service of a phone
     * 
     * @param context
     *            application
     */
    public static List<RunningServiceInfo> getRunningServiceInfo(Context context) {
        Log.d(LOGTAG, "getRunningServiceInfo()...");

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 services are returned, so any beyond that are neither logged nor returned.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        for (int i = 0; i < serviceList.size(); i++) {
            RunningServiceInfo info = serviceList.get(i);
            int pid = info.pid; // service pid
            int uid = info.uid; // service uid

            String processName = info.process; // service process name
            String serviceStr = info.toString(); // service info string
            Log.v(LOGTAG, "serviceStr: " + serviceStr);

            // 该进程占用的内存大小
            android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[] { pid });
            int memSize = memoryInfo[0].dalvikPrivateDirty;
            Log.v(LOGTAG, "The name of the process this service runs in: " + processName + " pid: " + pid + " uid: "
                    + uid + " memory size is -->" + memSize + "kb");
        }

        return serviceList;
    }

    /**
     * get running tasks
     * 
     * @param context
     */
    public static List<RunningTaskInfo> getRunningTaskInfo(Context context) {
        Log.d(LOGTAG, "getRunningTaskInfo()...");
        // 当前正在运行的任务
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Limited to the 30 most recent tasks; only each task's root activity package is logged.
        List<RunningTaskInfo> pis = am.getRunningTasks(30);
        for (int i = 0; i < pis.size(); i++) {
            RunningTaskInfo info = pis.get(i);
            // 获得该任务的根Activity所在的包名
            String packageName = info.baseActivity.getPackageName();
            Log.v(LOGTAG, "package name: " + packageName);
        }

        return pis;
    }

    /**
     * get sdk version number,if failed return 0
     *
     * @return
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the legacy string form of the SDK level; a non-numeric value yields 0 instead
            // of throwing.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * get System Available Memory Size(bytes)
     * 
     * @param context
     * @return
     */
    public static long getSystemAvaialbeMemorySize(Context context) {
        Log.d(LOGTAG, "getSystemAvaialbeMemorySize()...");
        // 获得MemoryInfo对象
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 获得系统可用内存，保存在MemoryInfo对象上
        am.getMemoryInfo(memoryInfo);
        long memSize = memoryInfo.availMem;
        Log.v(LOGTAG, "getSystemAvaialbeMemorySize()...memory size: " + memSize);
        return memSize;
    }

    public static int getVersionCode(Context context) {
        // Default of 1 is returned when the app's own package cannot be found.
        int versionCode = 1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            org.brisarex.android.util.Log.e(e.getMessage(), e);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Fallback version string, returned only when the package lookup fails.
        String versionName = "1.00.00.000";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            org.brisarex.android.util.Log.e(e.getMessage(), e);
        }
        return versionName;
    }

    /**
     * judge whether a package have been installed
     * 
     * @param context
     *            application
     * @param packageName
     *            package name
     */
    public static boolean hasPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // The flag also lists packages removed while their data was kept, so such packages count
        // as installed; packageName must be non-null or equals throws.
        List<ApplicationInfo> appinfoList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < appinfoList.size(); i++) {
            ApplicationInfo info = appinfoList.get(i);
            String pkgName = info.packageName;
            if (packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * judge whether any running service runs in the given process
     * 
     * @param context
     * @param processName
     *            the process name
     */
    public static boolean hasServiceRunsIn(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are checked, so a match beyond that limit reports
        // false.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        for (int i = 0; i < serviceList.size(); i++) {
            RunningServiceInfo info = serviceList.get(i);
            String currentProcessName = info.process; // get name of which process
                                                      // the service runs in
            if (processName.equals(currentProcessName)) {
                Log.d(LOGTAG, "hasServiceRunsIn()...true..." + processName);
                return true;
            }
        }

        Log.d(LOGTAG, "hasServiceRunsIn()...false..." + processName);
        return false;
    }

    /**
     * init system bar status
     * @param activity 当前activity
     * @param colorResource颜色资源
     */
    public static void initSystemBar(Activity activity, int colorResource) {
        // The translucent status flag exists from API 19 (KitKat), so older devices get the tint
        // without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        // Tinting is enabled before the color resource is applied, and the resource id must name a
        // color.
        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
        systemBarTintManager.setStatusBarTintEnabled(true);
        systemBarTintManager.setStatusBarTintResource(colorResource);
    }

    /**
     * judge whether this application's package is the foreground task
     * 
     * @param context
     * @return
     */
    public static boolean isForeRunningTask(Context context) {
        // Any exception, such as an empty task list or a null top activity, is swallowed and
        // treated as not in the foreground.
        try {
            String taskPackageName = getForeRunningTaskPackage(context);
            String packageName = context.getPackageName();

            // Comparing from the known non-null packageName avoids a NullPointerException if the
            // task package is null.
            if (packageName.equals(taskPackageName)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * kill a process
     * 
     * @param context
     *            application
     * @param processName
     *            process name which will be killed
     * @return number of process that will be killed
     */
    public static int killProcessByName(Context context, String processName) {
        Log.d(LOGTAG, "killProcessByName()...");

        // 当前正在运行的应用
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> pis = am.getRunningAppProcesses();
        int result = 0;
        // Every process is logged the same way as in getRunningAppProcessInfo; only name matches
        // are killed.
        for (int i = 0; i < pis.size(); i++) {
            RunningAppProcessInfo info = pis.get(i);
            int pid = info.pid; // 获得该进程的ID
            int uid = info.uid; // 获得该进程的唯一用户ID
            String currentProcessName = info.processName;
            // 该进程占用的内存大小
            android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] { pid });
            int memSize = memoryInfo[0].dalvikPrivateDirty;
            Log.v(LOGTAG, "process name: " + currentProcessName + " pid: " + pid + " uid: " + uid
                    + " memory size is -->" + memSize + "kb");

            String[] pkgNameList = info.pkgList; // 获得运行在该进程里的所有应用程序包
            for (String packageName : pkgNameList) {
                Log.v(LOGTAG, "package name " + packageName + " in process id is -->" + pid);
            }

            // Each process whose name matches exactly is killed, so the result counts killProcess
            // calls; for example two processes named the same give 2, and no match gives 0.
            if (processName.equals(currentProcessName)) {
                Log.v(LOGTAG, "===============killProcess pid-->" + pid);
                android.os.Process.killProcess(pid);
                result++;
            }
        }

        return result;
    }

    /**
     * Only called from initSystemBar after its API 19 check, which is why the target API
     * annotation is safe to state here.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets just the translucent bit; AND with its complement clears just that bit, leaving
        // every other window flag untouched.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the params back is what makes the window apply the changed flags.
        win.setAttributes(winParams);
    }
}
