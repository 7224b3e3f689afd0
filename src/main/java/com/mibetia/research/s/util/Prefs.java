/*
 * Wraps one private SharedPreferences file as a lazily created singleton, exposing typed getters
 * and setters for settings, server addresses, user identity and tokens. Each setter writes through
 * the shared editor and calls apply, so changes reach memory at once and disk asynchronously.
 * Getters return fixed defaults for keys never written. saveUserInfo and setUserStateLogout
 * combine several setters to store or clear a signed-in user.
 */
package com.mibetia.research.s.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetia.research.s.base.App;
import com.mibetia.research.s.bean.GetTokenResp;
import com.mibetia.research.s.bean.UserInfoResp;
import com.google.gson.Gson;

public class Prefs {

    /**
     * Created on first getPrefs call; App must already hold a context by then.
     */
    private static Prefs prefs;
    private SharedPreferences preferences;
    /**
     * One editor is reused for every write; each setter commits only its own key through apply.
     */
    private SharedPreferences.Editor editor;

    private static final String TABLE_NAME = "research_student";

    private static final String KEY_MUSIC_ENABLE = "music_enable";
    private static final String KEY_URL = "ServerUrl";
    private static final String KEY_evaluation_URL = "evaluationUrl";
    private static final String KEY_WEB_URL = "webUrl";
    private static final String USER_INFO = "UserInfo";
    private static final String USER_ID = "UserId";
    private static final String KEY_PHOTO = "Photo";
    private static final String REAL_NAME = "realName";
    private static final String KEY_PRIVACY = "privacy";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_REFRESH_TOKEN_TIME = "refresh_token_time";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_TOKEN_TYPE = "token_type";
    private static final String PREF_USER_NAME = "UserName";
    private static final String KEY_SHOW_HELP = "showHelp";
    private static final String KEY_HAS_READ_PERMISSION="readPermission";
    private static final String LAST_CHECK_THEME_POSITION = "LAST_CHECK_THEME_POSITION";
    private static final String NICK_NAME = "nickName";
    private static final String KEY_COOKIE = "cookieId";
    private static final String KEY_DATE = "endTime";
    private static final String KEY_BANNER = "banner";
    /**
     * Fallback values used by the URL getters when no address has been saved.
     */
    public static final String DEFAULT_API_URL = "https://api.school-app.example:8080";
    public static final String DEFAULT_API_URL_TEST = "http://192.168.11.14";
    public static final String DEFAULT_WEB_URL = "https://web.school-app.example";
    public static final String DEFAULT_WEB_URL_TEST = "http://192.168.11.8:8090";
    public static final String DEFAULT_evaluation_URL= "https://eval.school-app.example:8070";
    public static final String DEFAULT_evaluation_URL_TEST = "http://192.168.11.8:8070";


    private Prefs() {
        preferences = App.getCtx().getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Lazy creation without synchronization, so first access is expected from a single thread.
     */
    public static Prefs getPrefs() {
        if (prefs == null) {
            prefs = new Prefs();
        }

        return prefs;
    }

    public boolean getMusicEnable() {
        return preferences.getBoolean(KEY_MUSIC_ENABLE, false);
    }

    public void setMusicEnable(boolean musicEnable) {
        editor.putBoolean(KEY_MUSIC_ENABLE, musicEnable).apply();
    }


    /**
     * 获取当前的ServerUrl的字符串
     *
     * @return 当前的ServerUrl的字符串
     */
    public String getServerUrl() {
        return preferences.getString(KEY_URL, DEFAULT_API_URL);
    }

    /**
     * 保存当前的ServerUrl的字符串
     *
     * @param url ServerUrl的字符串
     */
    public void setServerUrl(String url) {
        editor.putString(KEY_URL, url).apply();
    }

    /**
     * 获取当前的evaluationUrl的字符串
     *
     * @return 当前的evaluationUrl的字符串
     */
    public String getEvaluationUrl() {
        return preferences.getString(KEY_evaluation_URL, DEFAULT_evaluation_URL);
    }

    /**
     * 保存当前的evaluationUrl的字符串
     *
     * @param url evaluationUrl的字符串
     */
    public void setEvaluationUrl(String url) {
        editor.putString(KEY_evaluation_URL, url).apply();
    }

    /**
     * 获取当前的webServerUrl的字符串
     *
     * @return 当前的webServerUrl的字符串
     */
    public String getWebServerUrl() {
        return preferences.getString(KEY_WEB_URL, DEFAULT_WEB_URL);
    }

    /**
     * 保存当前的webServerUrl的字符串
     *
     * @param url webServerUrl的字符串
     */
    public void setWebServerUrl(String url) {
        editor.putString(KEY_WEB_URL, url).apply();
    }

    /**
     * 获取用户名称
     *
     * @return 获取用户名称
     */
    public String getUserName() {
        // Returns an empty string when no name has been stored.
        return preferences.getString(PREF_USER_NAME, "");
    }

    /**
     * 保存用户名称
     *
     * @param name 保存用户名称
     */
    public void setUserName(String name) {
        editor.putString(PREF_USER_NAME, name).apply();
    }

    public String getRealName() {
        return preferences.getString(REAL_NAME, "");
    }

    /**
     * 保存真实姓名
     *
     * @param name 真实姓名
     */
    public void setRealName(String name) {
        editor.putString(REAL_NAME, name).apply();
    }

    public boolean hasCheckReadPermission() {
        return preferences.getBoolean(KEY_HAS_READ_PERMISSION, false);
    }

    public void setHasCheckReadPermission(boolean hasReadPermission) {
        editor.putBoolean(KEY_HAS_READ_PERMISSION, hasReadPermission).apply();
    }

    /**
     * 获取当前用户Id
     *
     * @return 当前用户Id的字符串
     */
    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    /**
     * 保存当前用户Id
     *
     * @param userId 用户Id的字符串
     */
    public void setUserId(String userId) {
        editor.putString(USER_ID, userId).apply();
    }


    public String getUserInfo() {
        // Holds the Gson JSON written by saveUserInfo, or an empty string after logout.
        return preferences.getString(USER_INFO, "");
    }

    public void setUserInfo(String userInfo) {
        editor.putString(USER_INFO, userInfo).apply();
    }

    public String getPhoto() {
        return preferences.getString(KEY_PHOTO, "");
    }

    public void setPhoto(String photo) {
        editor.putString(KEY_PHOTO, photo).apply();
    }

    public boolean isPrivacy() {
        return preferences.getBoolean(KEY_PRIVACY, false);
    }

    public void setIsPrivacy(boolean isPrivacy) {
        editor.putBoolean(KEY_PRIVACY, isPrivacy).apply();
    }


    public void setAccessToken(String accessToken) {
        editor.putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public void setRefreshToken(String refreshToken) {
        editor.putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    /**
     * Zero means no time has been stored.
     */
    public long getRefreshTokenTime() {
        return preferences.getLong(KEY_REFRESH_TOKEN_TIME, 0);
    }

    public void setRefreshTokenTime(long refreshTokenTime) {
        editor.putLong(KEY_REFRESH_TOKEN_TIME, refreshTokenTime).apply();
    }

    /**
     * 记录上次查询任务时选择的那个主题
     */
    public void setLastCheckThemePosition(int position) {
        editor.putInt(LAST_CHECK_THEME_POSITION, position).apply();
    }

    /**
     * 获取上次查询任务时选择的那个主题
     */
    public int getLastCheckThemePosition() {
        // Zero is returned until a position has been saved.
        return preferences.getInt(LAST_CHECK_THEME_POSITION, 0);
    }

    /**
     * 获取用户昵称
     *
     * @return 昵称
     */
    public String getNickName() {
        return preferences.getString(NICK_NAME, "");
    }

    /**
     * 存储用户昵称
     */
    public void setNickName(String nickName) {
        editor.putString(NICK_NAME, nickName).apply();
    }

    /**
     * 获取用户使用Cookie id
     *
     * @return Cookie id
     */
    public String getUserCookieId() {
        return preferences.getString(KEY_COOKIE, "");
    }

    /**
     * 存储用户使用Cookie id
     */
    public void saveUserCookieId(String cookie) {
        editor.putString(KEY_COOKIE, cookie).apply();
    }


    public String getBannerInfo() {
        return preferences.getString(KEY_BANNER, "");
    }

    /**
     * 存储banner信息
     *
     * @param bannerBeans banner信息
     */
    public void saveBannerInfo(String bannerBeans) {
        editor.putString(KEY_BANNER, bannerBeans).apply();
    }

    /**
     * 存储结束时间
     */
    public void setDate(Long endTime) {
        editor.putLong(KEY_DATE, endTime).apply();
    }

    /**
     * 获取结束时间
     */
    public Long getDate() {
        return preferences.getLong(KEY_DATE, 0);
    }
    /**
     * Defaults to true, so help shows until setShowHelp(false) is stored.
     */
    public boolean isShowHelp() {
        return preferences.getBoolean(KEY_SHOW_HELP,true);
    }

    public void setShowHelp(boolean showHelp) {
        editor.putBoolean(KEY_SHOW_HELP,showHelp).apply();
    }


    /**
     * 保存用户信息
     *
     * @param bean 用户信息
     */
    public void saveUserInfo(UserInfoResp.DataBean.UserBeanBean bean) {
        String userInfo = new Gson().toJson(bean);
        setUserInfo(userInfo);
        setUserName(bean.getUserName());
        setUserId(bean.getEvaUserId());
    }

    public void saveToken(GetTokenResp.ResultBean bean) {
        // Only the access token from the response is stored.
        setAccessToken(bean.getAccess_token());
    }

    /**
     * A null value passed to putString removes the key, so these getters fall back to their
     * empty-string defaults. The refresh token, user name, real name and the other keys are left
     * in place.
     */
    public void setUserStateLogout() {
        setUserInfo(null);
        setAccessToken(null);
        setUserId(null);
        setPhoto(null);
    }

}
