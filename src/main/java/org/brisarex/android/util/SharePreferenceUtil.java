/*
 * Typed accessors over one SharedPreferences store obtained from the superclass at construction,
 * covering user identity fields, cached JSON lists, screen size and a few boolean flags. Every
 * getter returns a default when its key is absent: an empty string, 0 or false. Every setter opens
 * a fresh Editor, writes one key and commits synchronously, so each call is its own write, and the
 * value can be read back through the same instance once the call returns.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharePreferenceUtil extends MyInfo {

    // ----------------------------------
    // ---------- key begin -------------
    // ----------------------------------

    private static final String IMEI = "IMEI";
    /**
     * These strings are the stored preference names, so renaming one leaves values already saved
     * under the old name unreachable.
     */
    private static final String POSITION = "POSITION";
    private static final String DEPTID = "DEPTID";
    private static final String USERCARDID = "USERCARDID";
    private static final String PHONENO = "PHONENO";
    private static final String DEPARTMENT = "DEPARTMENT";
    private static final String COMPANY = "COMPANY";
    private static final String JSON_DEPTLIST = "JSON_DEPTLIST";
    private static final String JSON_CURRENT_SIGNTASK = "JSON_CURRENT_SIGNTASK";
    private static final String JSON_SIGNTASKLIST = "JSON_SIGNTASKLIST";
    private static final String JSON_REASONTYPELIST = "JSON_REASONTYPELIST";
    private static final String JSON_USERINFOLIST = "JSON_USERINFOLIST";
    private static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    private static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    
    /**
     * The only public key, so code outside this class can name this preference directly.
     */
    public static final String REFRESH_CONTENT_VIEW = "REFRESH_CONTENT_VIEW";

    /**
     * Both ad flags default to false when unset, so a fresh store reads as neither initialised nor
     * displayed.
     */
    private static final String AD_INIT = "AD_INIT";
    private static final String AD_DISPLAY = "AD_DISPLAY";

    // ----------------------------------
    // ---------- key end ---------------
    // ----------------------------------

    private SharedPreferences sharedPrefs;

    /**
     * The store is fetched once here from the inherited getSharedPreferences and cached, and every
     * accessor below reads and writes this one instance.
     */
    public SharePreferenceUtil(Context context) {
        super(context);
        sharedPrefs = getSharedPreferences();
    }

    public String getCompany() {
        return sharedPrefs.getString(COMPANY, "");
    }

    public String getDepartment() {
        return sharedPrefs.getString(DEPARTMENT, "");
    }

    public String getDeptId() {
        return sharedPrefs.getString(DEPTID, "");
    }

    public String getIMEI() {
        return sharedPrefs.getString(IMEI, "");
    }

    /**
     * Returns the stored JSON text unparsed; an empty string means nothing was stored, and callers
     * must handle that case before parsing.
     */
    public String getJsonCurrentSignTask() {
        return sharedPrefs.getString(JSON_CURRENT_SIGNTASK, "");
    }

    public String getJsonDeptList() {
        return sharedPrefs.getString(JSON_DEPTLIST, "");
    }

    public String getJsonReasonTypeList() {
        return sharedPrefs.getString(JSON_REASONTYPELIST, "");
    }

    public String getJsonSignTaskList() {
        return sharedPrefs.getString(JSON_SIGNTASKLIST, "");
    }

    public String getJsonUserInfoList() {
        return sharedPrefs.getString(JSON_USERINFOLIST, "");
    }

    public String getPhoneNo() {
        return sharedPrefs.getString(PHONENO, "");
    }

    public String getPosition() {
        return sharedPrefs.getString(POSITION, "");
    }

    /**
     * A result of 0 means no height was ever saved.
     */
    public int getScreenHeight() {
        return sharedPrefs.getInt(SCREEN_HEIGHT, 0);
    }

    public int getScreenWidth() {
        return sharedPrefs.getInt(SCREEN_WIDTH, 0);
    }

    public String getUserCardId() {
        return sharedPrefs.getString(USERCARDID, "");
    }

    /**
     * Returns false both when the flag was set to false and when it was never set, and the two
     * cases cannot be told apart here.
     */
    public boolean isAdDisplay() {
        return sharedPrefs.getBoolean(AD_DISPLAY, false);
    }

    public boolean isAdInit() {
        return sharedPrefs.getBoolean(AD_INIT, false);
    }
    
    public boolean isRefreshContentView() {
        return sharedPrefs.getBoolean(REFRESH_CONTENT_VIEW, false);
    }

    /**
     * commit blocks until the write finishes, and its boolean success result is not passed back to
     * the caller.
     */
    public void setAdDisplay(boolean value) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(AD_DISPLAY, value);
        editor.commit();
    }

    public void setAdInit(boolean value) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(AD_INIT, value);
        editor.commit();
    }

    /**
     * A null str is passed to putString as is, which on SharedPreferences removes the key, so
     * getCompany then returns the empty default.
     */
    public void setCompany(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COMPANY, str);
        editor.commit();
    }

    public void setDepartment(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(DEPARTMENT, str);
        editor.commit();
    }

    public void setDeptId(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(DEPTID, str);
        editor.commit();
    }

    public void setIMEI(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(IMEI, str);
        editor.commit();
    }

    /**
     * Stores the JSON text verbatim with no validation, so whatever string is passed comes back
     * unchanged from getJsonCurrentSignTask.
     */
    public void setJsonCurrentSignTask(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_CURRENT_SIGNTASK, str);
        editor.commit();
    }

    public void setJsonDeptList(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_DEPTLIST, str);
        editor.commit();
    }

    public void setJsonReasonTypeList(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_REASONTYPELIST, str);
        editor.commit();
    }

    public void setJsonSignTaskList(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_SIGNTASKLIST, str);
        editor.commit();
    }

    public void setJsonUserInfoList(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_USERINFOLIST, str);
        editor.commit();
    }

    public void setPhoneNo(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(PHONENO, str);
        editor.commit();
    }

    public void setPosition(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(POSITION, str);
        editor.commit();
    }
    
    public void setRefreshContentView(boolean value) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(REFRESH_CONTENT_VIEW, value);
        editor.commit();
    }

    /**
     * Width and height are committed separately, so storing both takes two writes, and a reader
     * between them can see a new height with an old width.
     */
    public void setScreenHeight(int i) {
        Editor editor = sharedPrefs.edit();
        editor.putInt(SCREEN_HEIGHT, i);
        editor.commit();
    }

    public void setScreenWidth(int i) {
        Editor editor = sharedPrefs.edit();
        editor.putInt(SCREEN_WIDTH, i);
        editor.commit();
    }

    /**
     * Like the other string setters, overwrites any previous value under USERCARDID with one
     * synchronous commit.
     */
    public void setUserCardId(String str) {
        Editor editor = sharedPrefs.edit();
        editor.putString(USERCARDID, str);
        editor.commit();
    }
}
