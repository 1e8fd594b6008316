/*
 * Stores the app's login, server, version, store and device settings in one private
 * SharedPreferences file and reads them back with fixed defaults. Each setter opens an editor,
 * writes one key (two for the store and office-hour pairs) and commits, while each getter reads
 * the same key and returns its own default when the key is absent. Every instance opens the same
 * named file, so objects built from different contexts see the same values. Public key constants
 * let other code read those entries directly through getSharedPreferences.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 参数
 */
public class MyInfo {

    /**
     * Name of the preferences file on disk; changing it leaves every previously saved value
     * unreachable, and all getters fall back to their defaults.
     */
    private static final String SHARED_PREFERENCE_NAME  = "app_preferences";
    /**
     * Set once in the constructor and used by every getter and setter, so all of them read and
     * write the same file.
     */
    private SharedPreferences sharedPrefs;

    /**
     * Key strings as stored on disk; renaming one orphans the saved value and its getter returns
     * the default instead.
     */
    private static final String CORPCODE                = "CORPCODE";                //登录企业编号
    private static final String USERNAME                = "USERNAME";                //登录用户名称
    private static final String PASSWORD                = "PASSWORD";                //登录密码
    private static final String USERID                  = "USERID";                  //登录用户ID
    private static final String LOGIN_STATUS            = "LOGIN_STATE";             //记录用户登录状态
    private static final String ROLEID                  = "ROLEID";                  //roleId
    /**
     * Public keys can be read by outside code through getSharedPreferences, so their strings must
     * stay as they are for those readers to keep working.
     */
    public  static final String ACTIVE_STORE_ID         = "ACTIVE_STORE_ID";         //storeId
    public  static final String ACTIVE_STORE_NAME       = "ACTIVE_STORE_NAME";       //storeName
    private static final String GRAPH_PASSWORD          = "GRAPH_PASSWORD";          //图案密码
    private static final String SESSIONID               = "SESSIONID";               //后台验证用户合法与否的标志符
    private static final String DEVICEID                = "DEVICEID";                //设备编号

    private static final String PROTOCOL_VERSION        = "PROTOCOL_VERSION";        //通信协议版本号
    public static final String LATEST_VERSION          = "LATEST_VERSION";          //最新客户端版本号
    private static final String PRE_VERSION_CODE        = "PRE_VERSION_CODE";        //上一版本号
    public  static final String LATEST_VERSION_URL      = "LATEST_VERSION_URL";      //最新客户端下载地址
    public static final String LATEST_VERSION_DESC     = "LATEST_VERSION_DESC";     //最新客户端描述信息
    private static final String MENU_VERSION            = "MENU_VERSION";            //菜单版本号
    private static final String APPLICATION_TYPE        = "APPLICATION_TYPE";        //标准版和定制版
    private static final String SERVER_URL              = "SERVER_URL";              //服务器地址
    /**
     * The constant name differs from the stored key "STDURL"; only the string matters for what is
     * found on disk.
     */
    public  static final String SHARED_URL              = "STDURL";                  //标准的服务器地址
    private static final String UPDATE_URL              = "UPDATE_URL";              //更新和注册服务器地址
    private static final String ENCRYPT                 = "ENCRYPT";                 //true=z加密;false=不加密
    private static final String TRANSFORMAT             = "TRANSFORMAT";             //xml or json
    private static final String DB_VERSION              = "DB_VERSION";              //平台本地数据库的版本
    public  static final String OFFICE_HOUR_BEGIN       = "OFFICE_HOUR_BEGIN";       //上班时间
    public  static final String OFFICE_HOUR_END         = "OFFICE_HOUR_END";         //下班时间
    private static final String IS_DEBUG_MODE           = "IS_DEBUG_MODE";           //是否调试模式 true：调试，false：非调试

    private static final String APPLICATION_ICON        = "APPLICATION_ICON";        //主页图标
    private static final String CONTEXTMENU_ICON        = "CONTEXTMENU_ICON";        //上下文菜单图标
    private static final String IS_FIRST_OPEN           = "IS_FIRST_OPEN";           //是否第一次打开应用
    /**
     * These two keys are lower-case, unlike the others, and must be matched exactly by any outside
     * reader.
     */
    public  static final String LATEST_NOTICE_TIME      = "notice_time";             //最新通知时间
    public  static final String NOTICE_DATA             = "notice";                  //通知数据
    private static final String IS_OFFLINE_ABLE         = "IS_OFFLINE_ABLE";         //是否打开离线功能，true：打开；false:不打开。

    private static final String MESSAGE_SERVER_URL      = "MESSAGE_SERVER_URL";      //通信服务器地址
    private static final String AUTO_LOGIN              = "AUTO_LOGIN";              //自动登录true：自动；false：非自动
    private static final String MAPKEY                  = "MAPKEY";                  //地图mapkey
    public  static final String LWY                     = "LWY";                     //登录用户是否是领位员
    public  static final String LOCWAY                  = "LOCWAY";                  //定位方式：M:手动 A:自动
    public  static final String LOCURL                  = "LOCURL";                  //坐标上传地址

    public MyInfo(Context context) {
        // MODE_PRIVATE limits the file to this app; within one process the platform returns the
        // same SharedPreferences object for the same name.
        sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setApplicationIcon(int icon) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(APPLICATION_ICON, icon);
        // commit writes synchronously on the calling thread before returning, the same pattern
        // every setter below follows.
        editor.commit();
    }

    public int getApplicationIcon() {
        // Returns 0 when no icon has ever been stored.
        return sharedPrefs.getInt(APPLICATION_ICON, 0);
    }

    public void setContextMenuIcon(int icon) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(CONTEXTMENU_ICON, icon);
        editor.commit();
    }

    public int getContextMenuIcon() {
        return sharedPrefs.getInt(CONTEXTMENU_ICON, 0);
    }

    public void setPassword(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PASSWORD, value);
        editor.commit();
    }

    public String getPassword() {
        // Most string getters, like this one, return an empty string rather than null when the key
        // is unset.
        return sharedPrefs.getString(PASSWORD, "");
    }

    public void setUserId(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USERID, value);
        editor.commit();
    }

    public String getUserId() {
        return sharedPrefs.getString(USERID, "");
    }

    public void setUsername(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USERNAME, value);
        editor.commit();
    }

    public String getUsername() {
        return sharedPrefs.getString(USERNAME, "");
    }

    public void setCorpcode(String value) {
        // The value is logged at error level under the tag "Dog_MyInfo" before it is stored.
        Log.e("Dog_MyInfo", "corpcode=" + value);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(CORPCODE, value);
        editor.commit();
    }

    public String getCorpcode() {
        return sharedPrefs.getString(CORPCODE, "");
    }

    /**
     * default value is std.
     */
    public void setApplicationType(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(APPLICATION_TYPE, value);
        editor.commit();
    }

    /**
     * default value is std.
     */
    public String getApplicationType() {
        return sharedPrefs.getString(APPLICATION_TYPE, "std");
    }

    public void setServerUrl(String value) {
        Log.e("Dog_MyInfo", "serverUrl=" + value);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SERVER_URL, value);
        editor.commit();
    }

    public String getServerUrl() {
        return sharedPrefs.getString(SERVER_URL, "");
    }

    public void setSharedUrl(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_URL, value);
        editor.commit();
    }

    public String getSharedUrl() {
        // Falls back to a built-in service address when nothing has been stored; getUpdateUrl uses
        // the same fallback.
        return sharedPrefs.getString(SHARED_URL, "http://server.example:8082/ws/ws_smas.action");
    }

    /* 空值不保存 */
    public void setUpdateUrl(String value) {
        // Null or empty input leaves the earlier value, or the built-in default, in place, so this
        // setter can never clear the update address.
        if (StringUtil.isNotEmpty(value)) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(UPDATE_URL, value);
            editor.commit();
        }
    }

    /* 给更新默认的值 */
    public String getUpdateUrl() {
        return sharedPrefs.getString(UPDATE_URL, "http://server.example:8082/ws/ws_smas.action");
    }

    public void setMessageServerUrl(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(MESSAGE_SERVER_URL, value);
        editor.commit();
    }

    public String getMessageServerUrl() {
        return sharedPrefs.getString(MESSAGE_SERVER_URL, "");
    }

    public void setPreVersionCode(int value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PRE_VERSION_CODE, value);
        editor.commit();
    }

    public int getPreVersionCode() {
        // Reads 0 until a version code has been stored, so a first run sees 0.
        return sharedPrefs.getInt(PRE_VERSION_CODE, 0);
    }

    public void setLatestVersion(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LATEST_VERSION, value);
        editor.commit();
    }

    public String getLatestVersion() {
        // The version-style getters here and for protocol, menu and database versions all default
        // to the string "1".
        return sharedPrefs.getString(LATEST_VERSION, "1");
    }

    public void setLatestVersionUrl(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LATEST_VERSION_URL, value);
        editor.commit();
    }

    public String getLatestVersionUrl() {
        return sharedPrefs.getString(LATEST_VERSION_URL, "");
    }

    public void setLatestVersionDescription(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LATEST_VERSION_DESC, value);
        editor.commit();
    }

    public String getLatestVersionDescription() {
        return sharedPrefs.getString(LATEST_VERSION_DESC, "");
    }

    public void setProtocolVersion(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PROTOCOL_VERSION, value);
        editor.commit();
    }

    public String getProtocolVersion() {
        return sharedPrefs.getString(PROTOCOL_VERSION, "1");
    }

    public void setMenuVersion(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(MENU_VERSION, value);
        editor.commit();
    }

    public String getMenuVersion() {
        return sharedPrefs.getString(MENU_VERSION, "1");
    }

    public void setGraphPassword(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(GRAPH_PASSWORD, value);
        editor.commit();
    }

    public String getGraphPassword() {
        return sharedPrefs.getString(GRAPH_PASSWORD, "");
    }

    public void setRoleId(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ROLEID, value);
        editor.commit();
    }

    public String getRoleId() {
        return sharedPrefs.getString(ROLEID, "");
    }

    public void setLoginStatus(boolean bl) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(LOGIN_STATUS, bl);
        editor.commit();
    }

    public boolean isLoginStatue() {
        // Stays false until setLoginStatus(true) has been called.
        return sharedPrefs.getBoolean(LOGIN_STATUS, false);
    }

    /* ACTIVE_STORE_ID 缺省值设成空 */
    public void setActiveStore(String storeId, String storeName) {
        // Both keys go through one editor and one commit, so id and name change together.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ACTIVE_STORE_ID, storeId);
        editor.putString(ACTIVE_STORE_NAME, storeName);
        editor.commit();
    }

    /**
     * 激活店铺信息，便于取用
     */
    public void setActiveStoreId(String storeId) {
        // Writes only the id; the stored store name keeps its earlier value.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ACTIVE_STORE_ID, storeId);
        editor.commit();
    }

    public String getActiveStoreId() {
        return sharedPrefs.getString(ACTIVE_STORE_ID, "");
    }

    public String getActiveStoreName() {
        return sharedPrefs.getString(ACTIVE_STORE_NAME, "");
    }

    public void setSessionId(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SESSIONID, value);
        editor.commit();
    }

    public String getSessionId() {
        return sharedPrefs.getString(SESSIONID, "");
    }

    public void setDeviceId(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(DEVICEID, value);
        editor.commit();
    }

    public String getDeviceId() {
        return sharedPrefs.getString(DEVICEID, "");
    }

    public void setEncrypt(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ENCRYPT, value);
        editor.commit();
    }

    public String getEncrypt() {
        // Unset reads as an empty string, which is neither "true" nor "false".
        return sharedPrefs.getString(ENCRYPT, "");
    }

    public void setTransformat(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(TRANSFORMAT, value);
        editor.commit();
    }

    public String getTransformat() {
        // Defaults to "json" when no format has been stored.
        return sharedPrefs.getString(TRANSFORMAT, "json");
    }

    public void setDababaseVersion(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(DB_VERSION, value);
        editor.commit();
    }

    public String getDababaseVersion() {
        return sharedPrefs.getString(DB_VERSION, "1");
    }

    public void setDebugMode(boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IS_DEBUG_MODE, value);
        editor.commit();
    }

    public boolean isDebugMode() {
        // Debug mode reads as true until setDebugMode(false) is stored.
        return sharedPrefs.getBoolean(IS_DEBUG_MODE, true);
    }

    public void setFirstOpen(boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IS_FIRST_OPEN, value);
        editor.commit();
    }

    public boolean isFirstOpen(Context context) {
        // Reads true until setFirstOpen(false) has been committed.
        return sharedPrefs.getBoolean(IS_FIRST_OPEN, true);
    }

    /* 存储最新的通知时间 */
    public void setLatestNoticeTime(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LATEST_NOTICE_TIME, value);
        editor.commit();
    }

    public String getLatestNoticeTime() {
        // Defaults to the string "0" when no notice time has been stored.
        return sharedPrefs.getString(LATEST_NOTICE_TIME, "0");
    }

    /* 存储通知信息 */
    public void setNoticeData(String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(NOTICE_DATA, value);
        editor.commit();
    }

    public String getNoticeData() {
        // Unlike the other string getters this one returns null when unset, so callers must check
        // for null before use.
        return sharedPrefs.getString(NOTICE_DATA, null);
    }

    /* 是否打开离线功能 */
    public boolean isOfflineAble() {
        // Offline use reads as enabled until it is explicitly stored as false.
        return sharedPrefs.getBoolean(IS_OFFLINE_ABLE, true);
    }

    public void setOfflineAble(boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IS_OFFLINE_ABLE, value);
        editor.commit();

    }

    /* true:自动登录，false:非自动登录 */
    public boolean isAutoLogin() {
        // Auto login reads as off until setAutoLogin(true) is stored.
        return sharedPrefs.getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(AUTO_LOGIN, value);
        editor.commit();
    }

    /* 时间格式如 8:45，去掉冒号后取前四位存成整数 */
    public void setOfficeHours(String earlyMoring, String evening) {
        int timeEM = 0;
        int timeE = 0;

        // Every colon is removed, so "8:45" becomes "845" and "18:20" becomes "1820"; a null
        // argument throws NullPointerException.
        String time1 = earlyMoring.replace(":", "");
        String time2 = evening.replace(":", "");

        // Only the first four digits are kept, so "08:45:30" becomes "084530" and then "0845",
        // which parses to 845.
        if (time1.length() > 4) {
            time1 = time1.substring(0, 4);
        }

        if (time2.length() > 4) {
            time2 = time2.substring(0, 4);
        }

        // Integer.parseInt throws NumberFormatException for an empty or non-digit string, which
        // happens before the editor opens, so neither time is stored then.
        timeEM = Integer.parseInt(time1);
        timeE = Integer.parseInt(time2);

        // Begin and end go in one commit, so they are always updated as a pair.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(OFFICE_HOUR_BEGIN, timeEM);
        editor.putInt(OFFICE_HOUR_END, timeE);
        editor.commit();
    }

    public int getOfficeBeginHour() {
        // These defaults are in the same colon-stripped integer form that setOfficeHours writes.
        return sharedPrefs.getInt(OFFICE_HOUR_BEGIN, 750);
    }

    public int getOfficeEndHour() {
        return sharedPrefs.getInt(OFFICE_HOUR_END, 1820);
    }

    public void setMapKey(String value){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(MAPKEY, value);
        editor.commit();
    }

    public String getMapKey(){
        return sharedPrefs.getString(MAPKEY, "");
    }

    public void setLwy(String value){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LWY, value);
        editor.commit();
    }

    public String getLwy(){
        // Defaults to the string "0" when unset.
        return sharedPrefs.getString(LWY, "0");
    }

    public void setLocWay(String value){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LOCWAY, value);
        editor.commit();
    }

    public String getLocWay(){
        // Defaults to "M" when no location mode has been stored.
        return sharedPrefs.getString(LOCWAY, "M");
    }

    public void setLocUrl(String value){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LOCURL, value);
        editor.commit();
    }

    public String getLocUrl(){
        // The null default lets the emptiness check below catch an unset key as well as an empty
        // one.
        String url = sharedPrefs.getString(LOCURL, null);
        // An unset or empty value is replaced with the built-in upload address.
        if(StringUtil.isEmpty(url)){
            url = "http://server.example:8082/ws/lcploc.php";
        }
        // A stored value ending in ".apk" is replaced by the same built-in address, so this getter
        // never returns such a value.
        if(url.endsWith(".apk")){
            url = "http://server.example:8082/ws/lcploc.php";
        }
        return url;
    }

    public SharedPreferences getSharedPreferences() {
        // Returns the live shared instance, so writes made through it are seen by every getter in
        // this class.
        return sharedPrefs;
    }
}
