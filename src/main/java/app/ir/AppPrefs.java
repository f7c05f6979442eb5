/*
 * Stores the app's settings, ad switches and counters in one private SharedPreferences file named
 * by the app_name string, behind a lazily created singleton. getInstance must run before any
 * getter or setter, because they all read the static prefs field that it fills. Each getter reads
 * one fixed key and returns a built-in default when that key was never written, and the matching
 * setter writes the same key. Setters save with apply, which returns at once and writes to disk in
 * the background; setVibration is the exception and uses commit.
 */
package app.ir;

import android.content.Context;
import android.content.SharedPreferences;

import com.efs.universal.tv.remote.alltvremote.control.R;

public class AppPrefs {

    /**
     * Static, so every caller shares it. It is set on the first getInstance call, and later calls
     * with other contexts keep the file opened first.
     */
    private static SharedPreferences prefs;
    public static AppPrefs instance;

    private AppPrefs( Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Returns the single instance and builds it on the first call. The first context decides which
     * file is opened; contexts passed later are not used.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
            prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Falls back to 1, not 0, when nothing was stored, so a fresh install starts this count at 1.
     */
    public int getBluetoothPermissionDeniedCounter() {
        return prefs.getInt("bluetoothPermissionDeniedCounter", 1);
    }

    public boolean isAppPurchased() {
        return prefs.getBoolean("getAppPurchased", false);
    }

    /**
     * The key spelling differs from the method name. The key string alone locates the stored
     * value, so changing it would make saved counts read as the default 1.
     */
    public int getFirebaseUserActionCounter() {
        return prefs.getInt("setFirbaseUserActionCounter", 1);
    }

    public int getFirebaseAdCounter() {
        // Defaults to 10 until setFirebaseAdCounter saves a value; the open-app counter below
        // defaults to 50 instead.
        return prefs.getInt("setFirebaseAdCounter", 10);
    }

    public int getFirebaseOpenAppAdCounter() {
        return prefs.getInt("setFirebaseOpenAppAdCounter", 50);
    }

    /**
     * Ad flags default to true, so ads count as enabled until a setter writes false.
     */
    public boolean isAdShow() {
        return prefs.getBoolean("setIsAdShow123", true);
    }

    public boolean isAppInstalledFirst() {
        return prefs.getBoolean("setIsAppInstalledFirst", true);
    }

    public boolean isBannerAdShow() {
        return prefs.getBoolean("setIsBannerAdShow", true);
    }

    public boolean isBottomBarAdShow() {
        return prefs.getBoolean("setIsBottonBarAdShow", true);
    }

    public boolean isFirstTimeScreenMirroringIntro() {
        return prefs.getBoolean("setIsFirstTimeScreenMirroringIntro", true);
    }

    public boolean isNativeAdShow() {
        return prefs.getBoolean("setIsNativeAdShow", true);
    }

    public boolean isOldTvVersion() {
        return prefs.getBoolean("setIsOldTVVersion", false);
    }

    public boolean isOpenAppShowAd() {
        return prefs.getBoolean("setIsOpenAppShowAd", true);
    }

    public boolean isRecentAdded() {
        return prefs.getBoolean("setIsRecentAdded",false);
    }

    public boolean isRemoteTabShowAd() {
        return prefs.getBoolean("setIsRemoteTabShowAd", true);
    }

    /**
     * Returns an empty string, not null, when no recent remote was saved.
     */
    public String getRecentSmartTvRemote() {
        return prefs.getString("setRecentSmartTVRemote", "");
    }

    public String getSavedDevice() {
        return prefs.getString("setSavedDevice", "1.1.1.1");
    }

    public String getSelectedLangCode() {
        return prefs.getString("selectedLangCode", "en");
    }

    public int getSelectedLangPos() {
        return prefs.getInt("setSelectedLangPos",0);
    }

    /**
     * Falls back to 3 when no theme has been saved.
     */
    public int getSelectedTheme() {
        return prefs.getInt("setSelectedTheme", 3);
    }

    /**
     * Defaults to 1. NoIrDialogHelper resets it to 0 after an interstitial ad has actually been
     * shown.
     */
    public int getUserActionCounter() {
        return prefs.getInt("setUserActionCounter",1);
    }

    /**
     * Reads the key named getVibration, which setVibration also writes, so both must keep the same
     * string.
     */
    public boolean isVibration() {
        return prefs.getBoolean("getVibration",false);
    }

    public void setBluetoothPermissionDeniedCounter(int counter) {
        prefs.edit().putInt("bluetoothPermissionDeniedCounter",counter).apply();
    }

    public void setFirebaseUserActionCounter(int value) {
        prefs.edit().putInt("setFirbaseUserActionCounter", value).apply();
    }

    public void setFirebaseAdCounter(int value) {
        prefs.edit().putInt("setFirebaseAdCounter", value).apply();
    }

    public void setFirebaseOpenAppAdCounter(int value) {
        prefs.edit().putInt("setFirebaseOpenAppAdCounter", value).apply();
    }

    public void setAdShow(boolean value) {
        prefs.edit().putBoolean("setIsAdShow123", value).apply();
    }

    public void setAppInstalledFirst(boolean value) {
        prefs.edit().putBoolean("setIsAppInstalledFirst", value).apply();
    }

    public void setBannerAdShow(boolean value) {
        prefs.edit().putBoolean("setIsBannerAdShow", value).apply();
    }

    public void setBottomBarAdShow(boolean value) {
        prefs.edit().putBoolean("setIsBottonBarAdShow", value).apply();
    }

    public void setFirstTimeScreenMirroringIntro(boolean value) {
        prefs.edit().putBoolean("setIsFirstTimeScreenMirroringIntro", value).apply();
    }

    public void setNativeAdShow(boolean value) {
        prefs.edit().putBoolean("setIsNativeAdShow", value).apply();
    }

    public void setOldTvVersion(boolean value) {
        prefs.edit().putBoolean("setIsOldTVVersion", value).apply();
    }

    public void setOpenAppShowAd(boolean value) {
        prefs.edit().putBoolean("setIsOpenAppShowAd", value).apply();
    }

    public void setPasswordConnected(boolean value) {
        prefs.edit().putBoolean("setIsPasswordConnected", value).apply();
    }

    public void setRecentAdded(boolean value) {
        prefs.edit().putBoolean("setIsRecentAdded",value).apply();
    }

    public void setRemoteTabShowAd(boolean value) {
        prefs.edit().putBoolean("setIsRemoteTabShowAd", value).apply();

    }

    public void setRecentSmartTvRemote(String value) {
        prefs.edit().putString("setRecentSmartTVRemote", value).apply();
    }

    public void setSavedDevice(String value) {
        prefs.edit().putString("setSavedDevice", value).apply();

    }

    public void setSelectedLangCode(String value) {
        prefs.edit().putString("selectedLangCode", value).apply();

    }

    public void setSelectedLangPos(int value) {
        prefs.edit().putInt("setSelectedLangPos", value).apply();
    }

    public void setSelectedTheme(int value) {
        prefs.edit().putInt("setSelectedTheme", value).apply();
    }

    public void setUserActionCounter(int userActionCounter) {
        prefs.edit().putInt("setUserActionCounter", userActionCounter).apply();

    }

    public void setVibration(boolean value) {
        // Uses commit, which writes synchronously on the calling thread, unlike the other setters'
        // apply. The value is therefore on disk when this returns; the boolean result of commit is
        // not checked.
        prefs.edit().putBoolean("getVibration", value).commit();
    }
}
