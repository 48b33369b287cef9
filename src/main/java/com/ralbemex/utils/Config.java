/*
 * Singleton holding user, city and server settings in two private SharedPreferences files, with
 * the context, preferences and editors kept in static fields. getInstance must run before any
 * other method, because its constructor fills those fields. The stored domain feeds every URL
 * getter, so setDomain or setBackupDomain moves all endpoints at once. The bank and city-code
 * setters also push their value to the current AVInstallation in the background, and changing the
 * focused bank sends two refresh broadcasts.
 */
package com.ralbemex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVInstallation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Config {
    private static final String TAG = "Config";

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static Config sIntance = null;
    private static final boolean DEBUG = false;
    /**
     * Set once by the constructor to the application context; every preference, package and
     * broadcast call depends on it, so nothing works before getInstance runs.
     */
    private static Context mContext = null;
    /**
     * Last domain given to setDomain or setBackupDomain; setBackupDomain compares it with the
     * current domain.
     */
    private static String mDomainBack = "";

    /**
     * Fallback base URL that getDomain returns when no non-empty domain is stored.
     */
    private static final String DOMAIN = "http://www.app.example";

    public static final String PREFS_CITY_LOCATION = "locationcityinfo";
    public static final String PREFERENCE_IMAGELOAD_NETSWITCH = "key_imageload_switch";

    public static final String PREFERENCE_KEY_BANKLIST = "key_banklist";

    public static final String PREFERENCE_KEY_ISLOGIN = "key_islogin";

    private static final String KEY_USER_AVATAR_URL = "key_user_avatar_url";

    private static final String PREFS_NAME = "Userinfo";

    private static final String ATL_TOKEN = "ATL_TOKEN";

    private static final String ATL_APPID = "ATL_APPID";

    private static final String ATL_USER_BNAK = "ATL_USER_BNAK";

    private static final String ATL_USER_PHOTO = "ATL_USER_PHOTO";

    private static final String ATL_USER_PHONE = "ATL_USER_PHONE";

    private static final String ATL_USER_SEARCH_HISTORY = "ATL_USER_SEARCH_HISTORY";

    private static final String CITY_NAME_KEY = "CITY_NAME_KEY";
    private static final String CITY_NAME_GPS_KEY = "CITY_NAME_GPS_KEY";
    private static final String CITY_CODE_KEY = "CITY_CODE_KEY";
    private static final String CITY_TEMPCODE_KEY = "CITY_TEMPCODE_KEY";
    private static final String CITY_TEMPNAME_KEY = "CITY_TEMPNAME_KEY";
    private static final String CITY_TEMPPOSITION_KEY = "CITY_TEMPPOSITION_KEY";
    private static final String CITY_GPS_KEY = "CITY_GPS_KEY";
    private static final String CITY_POSITION_KEY = "CITY_POSITION_KEY";
    private static final String PREFS_DOMAIN = "PREFS_DOMAIN";
    private static final String SOURCE_KEY = "SOURCE_KEY";
    private static final String KEY_USER_NAME = "key_user_name";

    private static final String KEY_BNAK_FILTER_KEY = "KEY_BNAK_FILTER_KEY";

    /**
     * Userinfo preferences and their one shared editor; each setter commits at once, so writes are
     * synchronous on the calling thread.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor;
    /**
     * Separate preferences file for city and location values, written through its own editor.
     */
    private static SharedPreferences mCitySharedPreferences;
    private static SharedPreferences.Editor mCityEditor;
    private static String mobileReleaseVersion;
    private static String mobileBrand;
    private static String appVersion;

    /**
     * Records the domain, then persists it only when it differs from the current domain and that
     * domain is none of the listed hosts. For example, with nothing stored, getDomain returns
     * DOMAIN, so a different backup gets stored.
     */
    public void setBackupDomain(String domain) {
        mDomainBack = domain;
        String domainOld = getDomain();
        // Only switch to the backup domain when the current one is not a development/test host
        if (!domainOld.equals(mDomainBack)
                && !"http://stage.backend.example:18080".equals(domainOld)
                && !"http://test.backend.example".equals(domainOld)
                && !"http://release.backend.example".equals(domainOld)
                && !"http://192.168.2.13:8080".equals(domainOld)
                && !"lite.backend.example".equals(domainOld)) {
            setDomain(mDomainBack);
        }
    }

    /**
     * Caches versionName in a static field. If the lookup fails it caches "", which isEmpty treats
     * as unset, so the next call retries.
     */
    public String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }
        }
        return appVersion;
    }

    public String getMobileReleaseVersion() {
        if (TextUtils.isEmpty(mobileReleaseVersion)) {
            mobileReleaseVersion = Build.VERSION.RELEASE;
        }
        return mobileReleaseVersion;
    }

    /**
     * Prefers Build.DEVICE and falls back to Build.BRAND only when the device name is empty,
     * caching whichever is found.
     */
    public String getMobileBrand() {
        if (TextUtils.isEmpty(mobileBrand)) {
            mobileBrand = Build.DEVICE;
        }
        if (TextUtils.isEmpty(mobileBrand)) {
            mobileBrand = Build.BRAND;
        }
        return mobileBrand;
    }

    /**
     * The lookup result is turned into a String with + "", and 10000 is used when that string is
     * empty.
     */
    public String getSource() {
        String source = Utility.getSourceValue(mContext, "SOURCE") + "";
        if (TextUtils.isEmpty(source)) {
            source = "10000";
        }
        // The first source ever computed is persisted and wins from then on. Once SOURCE_KEY holds
        // a value, later lookups are ignored and the stored one is returned.
        String sourceFromSotrage = mSharedPreferences.getString(SOURCE_KEY, "");
        if (TextUtils.isEmpty(sourceFromSotrage)) {
            mEditor.putString(SOURCE_KEY, source);
            mEditor.commit();
        } else {
            source = sourceFromSotrage;
        }
        return source;
    }

    public String getToken() {
        return mSharedPreferences.getString(ATL_TOKEN, "");
    }

    public String getAppId() {
        return mSharedPreferences.getString(ATL_APPID, "");
    }

    /**
     * Opens both preference files once. Because the fields are static, a second construction would
     * rebind them, which getInstance prevents.
     */
    private Config(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mCitySharedPreferences = mContext.getSharedPreferences(PREFS_CITY_LOCATION, Context.MODE_PRIVATE);
        mCityEditor = mCitySharedPreferences.edit();
    }

    /**
     * Creation happens under the class lock, so only one instance is made. Contexts passed on
     * later calls are ignored, and the application context is stored so an Activity is never
     * retained.
     */
    public static Config getInstance(Context context) {
        synchronized (Config.class) {
            if (null == sIntance) {
                synchronized (Config.class) {
                    sIntance = new Config(context.getApplicationContext());
                }
            }
            return sIntance;
        }
    }

    /**
     * Returns the stored domain, or DOMAIN when none or an empty string is stored.
     */
    public String getDomain() {
        String domain = mSharedPreferences.getString(PREFS_DOMAIN, "");
        if (TextUtils.isEmpty(domain)) {
            domain = DOMAIN;
        }
        return domain;
    }

    /**
     * mDomainBack is updated even for empty input, but only a non-empty domain is persisted. An
     * empty one leaves the stored domain, and so every URL, unchanged.
     */
    public void setDomain(String domain) {
        mDomainBack = domain;
        if (!TextUtils.isEmpty(domain)) {
            mEditor.putString(PREFS_DOMAIN, domain);
            mEditor.commit();
        }
    }

    /**
     * Commits the token and app id separately, then sets the login flag. isLogin reads only that
     * flag, not whether a token exists.
     */
    public void setToken(String token, String id) {
        mEditor.putString(ATL_TOKEN, token).commit();
        mEditor.putString(ATL_APPID, id).commit();
        setLogin(true);
    }

    /**
     * Removes the token, app id, photo and phone, then clears the login flag; username, avatar URL
     * and search history are kept.
     */
    public void clearToken() {
        mEditor.remove(ATL_TOKEN).commit();
        mEditor.remove(ATL_APPID).commit();
        mEditor.remove(ATL_USER_PHOTO).commit();
        mEditor.remove(ATL_USER_PHONE).commit();
        setLogin(false);
    }

    /**
     * Defaults to false, and only setToken, clearToken and setLogin change it.
     */
    public boolean isLogin() {
        return mSharedPreferences.getBoolean(PREFERENCE_KEY_ISLOGIN, false);
    }

    public void setLogin(boolean flag) {
        mEditor.putBoolean(PREFERENCE_KEY_ISLOGIN, flag);
        mEditor.commit();
    }

    public String getUserFocusBank() {
        return mSharedPreferences.getString(ATL_USER_BNAK, "");
    }

    /**
     * Persists the bank string, sends the focus-bank and voucher-refresh broadcasts, then syncs
     * the installation. Any exception along the way is only logged, so the later steps may not
     * run.
     */
    public void setUserFocusBank(String bank) {
        try {
            mEditor.putString(ATL_USER_BNAK, bank).commit();
            Intent intent = new Intent("com.ralbemex.BC_FOCUSBANK_CHANGE");
            mContext.sendBroadcast(intent);
            Intent voucherintent = new Intent("com.ralbemex.Action.BC_VOUCHER_REFRESH");
            mContext.sendBroadcast(voucherintent);
            setLeanCloudBank(bank);
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    /**
     * The bank string is #-separated: "A#B" becomes the list [A, B] under banks, while an empty or
     * null string stores an empty list. saveInBackground returns at once, so the server copy can
     * lag.
     */
    public void setLeanCloudBank(String bank) {
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        if (TextUtils.isEmpty(bank)) {
            installation.put("banks", new ArrayList<>());
        } else {
            String[] banks = bank.split("#");
            List bankList = Arrays.asList(banks);
            installation.put("banks", bankList);
        }
        installation.saveInBackground();
    }

    /**
     * True when the installation has no banks list or an empty one.
     */
    public boolean isLeanCloudBankEmpty() {
        AVInstallation currInstallation = AVInstallation.getCurrentInstallation();
        List bankList = currInstallation.getList("banks");
        if (bankList == null || bankList.size() == 0) {
            return true;
        }
        return false;
    }

    public String getUserSearchHistory() {
        return mSharedPreferences.getString(ATL_USER_SEARCH_HISTORY, "");
    }

    /**
     * History is one string in which each entry is followed by |. For example, "a|" plus "b"
     * becomes "a|b|", and a repeated search is appended again as a new entry.
     */
    public void addToUserSearchHistory(String search) {
        String history = getUserSearchHistory();
        if (!TextUtils.isEmpty(history))
            history = history + search + "|";
        else
            history = search + "|";
        try {
            mEditor.putString(ATL_USER_SEARCH_HISTORY, history).commit();

        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    /**
     * Replaces the whole history string, for example with "" to clear it or with a rebuilt
     * |-terminated list.
     */
    public void resetUserSearchHistory(String val) {
        try {
            mEditor.putString(ATL_USER_SEARCH_HISTORY, val).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    public String getTempCityName() {
        return mCitySharedPreferences.getString(CITY_TEMPNAME_KEY, "");
    }

    public void setTempCityName(String city) {
        try {
            mCityEditor.putString(CITY_TEMPNAME_KEY, city).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    /**
     * The chosen city name, which isGPSCity compares with the GPS city name.
     */
    public String getCityName() {
        return mCitySharedPreferences.getString(CITY_NAME_KEY, "");
    }

    public void setCityName(String val) {
        try {
            mCityEditor.putString(CITY_NAME_KEY, val).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    public String getCityGPSName() {
        return mCitySharedPreferences.getString(CITY_NAME_GPS_KEY, "");
    }

    public void setCityGPSName(String val) {
        try {
            mCityEditor.putString(CITY_NAME_GPS_KEY, val).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    public String getTempCityCode() {
        return mCitySharedPreferences.getString(CITY_TEMPCODE_KEY, "");
    }

    public void setTempCityCode(String city) {
        try {
            mCityEditor.putString(CITY_TEMPCODE_KEY, city).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    public String getCityCode() {
        return mCitySharedPreferences.getString(CITY_CODE_KEY, "");
    }

    /**
     * Also pushes the code to the installation's city field. Setting the city name does not, so
     * only the code reaches the installation.
     */
    public void setCityCode(String city) {
        try {
            mCityEditor.putString(CITY_CODE_KEY, city).commit();
            setLeanCloudCity(city);
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    /**
     * Overwrites city on the current installation and saves it asynchronously.
     */
    public void setLeanCloudCity(String city) {
        AVInstallation currInstallation = AVInstallation.getCurrentInstallation();
        currInstallation.put("city", city);
        currInstallation.saveInBackground();
    }

    /**
     * True when the installation's city is missing or empty.
     */
    public boolean isLeanCloudCityEmpty() {
        AVInstallation currInstallation = AVInstallation.getCurrentInstallation();
        String citycode = currInstallation.getString("city");
        if (TextUtils.isEmpty(citycode)) {
            return true;
        }
        return false;
    }

    public String getCityGPS() {
        return mCitySharedPreferences.getString(CITY_GPS_KEY, "");
    }

    public void setCityGPS(String city) {
        try {
            mCityEditor.putString(CITY_GPS_KEY, city).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    public String getTempCityPosition() {
        return mCitySharedPreferences.getString(CITY_TEMPPOSITION_KEY, "");
    }

    public void setTempCityPosition(String city) {
        try {
            mCityEditor.putString(CITY_TEMPPOSITION_KEY, city).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    public String getCityPosition() {
        return mCitySharedPreferences.getString(CITY_POSITION_KEY, "");
    }

    public void setCityPosition(String pos) {
        try {
            mCityEditor.putString(CITY_POSITION_KEY, pos).commit();
        } catch (Exception ex) {
            Log.e("Config", ex.toString());
        }
    }

    /**
     * 判断当前城市是否是GPS定位城市
     * 
     * @return
     */
    public boolean isGPSCity() {
        // Both names have every 市 removed before comparing, so "北京市" and "北京" count as the same
        // city.
        boolean ret = false;
        String gpsCityName = getCityGPSName().replaceAll("市", "");
        // 当前城市
        String cityName = getCityName().replaceAll("市", "");
        // No GPS city gives false. A GPS city with no chosen city gives true, so the located city
        // is treated as current.
        if (TextUtils.isEmpty(gpsCityName)) {
            // 无法定位
            return ret;
        } else {
            if (TextUtils.isEmpty(cityName)) {
                // 城市无法获取
                return true;
            }
            if (cityName.equals(gpsCityName)) {
                ret = true;
            }
            return ret;
        }

    }

    /**
     * Defaults to true when never set.
     */
    public boolean getImageLoaderSwitch() {
        return mSharedPreferences.getBoolean(PREFERENCE_IMAGELOAD_NETSWITCH, true);
    }

    public void setImageLoaderSwitch(boolean flag) {
        mEditor.putBoolean(PREFERENCE_IMAGELOAD_NETSWITCH, flag).commit();
    }

    /**
     * Returns null rather than "" when unset, unlike the token and city getters.
     */
    public String getUsername() {
        return mSharedPreferences.getString(KEY_USER_NAME, null);
    }

    public void setUsername(String userName) {
        mEditor.putString(KEY_USER_NAME, userName).commit();
    }

    public String getAvatarUrl() {
        return mSharedPreferences.getString(KEY_USER_AVATAR_URL, null);
    }

    public void setAvatarUrl(String url) {
        mEditor.putString(KEY_USER_AVATAR_URL, url).commit();
    }

    public String getBankFilterKey() {
        return mSharedPreferences.getString(KEY_BNAK_FILTER_KEY, null);
    }

    public void setBankFilterKey(String value) {
        mEditor.putString(KEY_BNAK_FILTER_KEY, value).commit();
    }

    /**
     * 登录
     */
    public String getLoginUrl() {
        // Each URL getter appends a fixed path to getDomain() on every call, so a stored domain
        // change applies to the next request without any cache.
        return getDomain() + "/coupon/queryMyCoupon.go";
    }

    /**
     * 注册
     */
    public String getRegisterUrl() {
        return getDomain() + "/coupon/queryMyCoupon.go";
    }

    /**
     * 获取城市列表
     */
    public String getCityDataUrl() {
        return getDomain() + "/credit/area.go";
    }

    /**
     * 通用口令
     */
    public String getVoucherUrl() {
        return getDomain() + "/credit/qwindowpage.go";
    }

    /**
     * 商家详细信息
     */
    public String getShopDetailUrl() {
        return getDomain() + "/credit/cheap.go";
    }

    /**
     * 热门关键词
     */
    public String getHotkeywordUrl() {
        return getDomain() + "/credit/keyworks.go";
    }

    /**
     * 列表－更多
     */
    public String getOtherShopUrl() {
        return getDomain() + "/credit/storelist.go";
    }

    /**
     * 专题
     */
    public String getTopicUrl() {
        return getDomain() + "/credit/qtopicInfo.go";
    }

    /**
     * 商家赞
     */
    public String getPraiseUrl() {
        return getDomain() + "/user/doPraise.go";
    }

    /**
     * 删除商家收藏
     */
    public String getDelCollectUrl() {
        return getDomain() + "/user/cheapCollectDel.go";
    }

    /**
     * 商家纠错提交
     */
    public String getShopCorrectUrl() {
        return getDomain() + "/credit/submitWrong.go";
    }

    /**
     * 商家优惠上报
     */
    public String getUpFavorableUrl() {
        return getDomain() + "/credit/submitCheap.go";
    }

    /**
     * 添加商家收藏
     */
    public String getAddCollectUrl() {
        return getDomain() + "/user/cheapCollectAdd.go";
    }

    /**
     * 同步数据
     */
    public String getSyncUrl() {
        return getDomain() + "/user/dataMerge.go";
    }

    /**
     * 自建口令/商家翻页
     */
    public String getOwnPagerUrl() {
        return getDomain() + "/credit/contacts.go";
    }

    /**
     * 获取用户信息
     */
    public String getUserInfoUrl() {
        return getDomain() + "/user/queryUserAccount.go";
    }

    /**
     * 用户登录
     */
    public String getUserLoginUrl() {
        return getDomain() + "/user/login.go";
    }

    /**
     * 用户注册
     */
    public String getUserRegisterUrl() {
        return getDomain() + "/user/register.go";
    }

    /**
     * 获取验证码
     */
    public String getVerificationCodeUrl() {
        return getDomain() + "/user/registerchk.go";
    }

    /**
     * 忘记密码
     */
    public String getForgetPasswordUrl() {
        return getDomain() + "/user/resetPwdNotLogin.go";
    }

    /**
     * 关注银行
     */
    public String getFollowBankUrl() {
        return getDomain() + "/user/bankFocus.go";
    }

    /**
     * 修改密码
     */
    public String getChangePasswordUrl() {
        return getDomain() + "/user/modifyUserInfo.go";
    }

    /**
     * 修改昵称
     */
    public String getChangeNicknameUrl() {
        return getDomain() + "/user/chgNickName.go";
    }

    /**
     * 版本更新
     */
    public String getVersionCheckUrl() {
        // Built fresh on each call, so a version check made after a domain switch goes to the new
        // host.
        return getDomain() + "/credit/androidUpgrade.go";
    }

}
