/*
 * Wraps one private SharedPreferences file in typed getters and setters, each bound to one key
 * constant below. Each setter commits through its own edit and apply, while clearAppCacheData
 * batches several keys into a single edit. Several settings hold strings such as "YES" or "NO"
 * rather than booleans, so callers compare text. The private helpers supply the defaults for
 * missing keys: "" for strings and false for flags.
 */
package com.caldatra.eprodigyfunding.others;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The state the app keeps between screens and launches. Strings default to "", flags to false
 * and the fingerprint list to null.
 */
public class SharedPreferencesHelper {
    /**
     * Every instance opens the same named file, so helpers built from different contexts of this
     * app read and write the same data.
     */
    private static final String PREFERENCES_NAME = "eprodigyfunding";

    /**
     * These strings are the names stored on disk, and renaming one leaves data saved under the old
     * name unread. The four is_editable, is_after_registration, is_finger_good and
     * is_device_rooted keys hold booleans, fingerprints_list holds a string set, and the rest hold
     * strings; reading a key with the wrong typed getter throws a ClassCastException.
     */
    private static final String KEY_APP_ID = "app_id";
    /**
     * Both step keys hold text such as "0" or "1", not booleans; clearAppCacheData resets them to
     * "0".
     */
    private static final String KEY_BUSINESS_INFORMATION = "business_information";
    private static final String KEY_OWNER_INFORMATION = "owner_information";
    private static final String KEY_IS_EDITABLE = "is_editable";
    /**
     * The information screens send this value as the uid field of their requests.
     */
    private static final String KEY_USER_ID = "uid";
    private static final String KEY_USER_EMAIL = "email";
    private static final String KEY_IS_AFTER_REGISTRATION = "is_after_registration";
    /**
     * Stored as a string, unlike the boolean keys above, so it must be compared as text.
     */
    private static final String KEY_IS_SHOW_START_TIPS = "show_start_tips";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_FINGER = "login_finger";
    private static final String KEY_PASSWORD_FINGER = "password_finger";
    private static final String KEY_LAST_LOGIN = "last_login";
    private static final String KEY_LAST_PASSWORD = "last_password";
    private static final String KEY_USE_FINGERPRINT = "use_fingerprint";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_FINGERPRINTS_LIST = "fingerprints_list";
    private static final String KEY_IS_FINGER_GOOD = "is_finger_good";
    private static final String KEY_IS_DEVICE_ROOTED = "is_device_rooted";

    private final SharedPreferences preferences;

    public SharedPreferencesHelper(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Forgets one session's app and user data. The step flags go back to "0", nothing saved yet,
     * which the information screens read as "fill" rather than "update". The remembered login,
     * the fingerprint settings and the start tips flag stay.
     */
    public void clearAppCacheData() {
        // A single edit and apply, so all removals and both "0" writes land together, and a reader
        // never sees the app id gone while a step key still says "1".
        preferences.edit()
                .remove(KEY_APP_ID)
                .putString(KEY_BUSINESS_INFORMATION, "0")
                .putString(KEY_OWNER_INFORMATION, "0")
                .remove(KEY_IS_EDITABLE)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_IS_AFTER_REGISTRATION)
                .apply();
    }

    private String getString(String key) {
        // A missing key yields "" rather than null, so a call such as
        // getUseFingerprint().equals("YES") is simply false on a fresh install.
        return preferences.getString(key, "");
    }

    private void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private boolean getFlag(String key) {
        // A missing flag reads as false.
        return preferences.getBoolean(key, false);
    }

    private void setFlag(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getAppId() { return getString(KEY_APP_ID); }
    public void setAppId(String appId) { setString(KEY_APP_ID, appId); }

    /**
     * The business screen reads "0" as fill and "1" as update, and stores "1" after its first
     * successful save.
     */
    public String getBusinessInformation() { return getString(KEY_BUSINESS_INFORMATION); }
    public void setBusinessInformation(String value) { setString(KEY_BUSINESS_INFORMATION, value); }

    public String getOwnerInformation() { return getString(KEY_OWNER_INFORMATION); }
    public void setOwnerInformation(String value) { setString(KEY_OWNER_INFORMATION, value); }

    /**
     * The false default applies until a value is stored, and a false value leaves the information
     * screens' inputs and save button disabled.
     */
    public boolean getIsEditable() { return getFlag(KEY_IS_EDITABLE); }
    public void setIsEditable(boolean value) { setFlag(KEY_IS_EDITABLE, value); }

    public String getUserId() { return getString(KEY_USER_ID); }
    public void setUserId(String value) { setString(KEY_USER_ID, value); }

    public String getUserEmail() { return getString(KEY_USER_EMAIL); }
    public void setUserEmail(String value) { setString(KEY_USER_EMAIL, value); }

    public boolean getIsAfterRegistration() { return getFlag(KEY_IS_AFTER_REGISTRATION); }
    public void setIsAfterRegistration(boolean value) { setFlag(KEY_IS_AFTER_REGISTRATION, value); }

    /**
     * Text, not a flag; any stored string comes back unchanged.
     */
    public String getIsShowStartTips() { return getString(KEY_IS_SHOW_START_TIPS); }
    public void setIsShowStartTips(String value) { setString(KEY_IS_SHOW_START_TIPS, value); }

    public String getLogin() { return getString(KEY_LOGIN); }
    public void setLogin(String value) { setString(KEY_LOGIN, value); }
    /**
     * Removing the key makes getLogin return "" again, the same as never set.
     */
    public void removeLogin() { preferences.edit().remove(KEY_LOGIN).apply(); }

    public String getPassword() { return getString(KEY_PASSWORD); }
    public void setPassword(String value) { setString(KEY_PASSWORD, value); }
    public void removePassword() { preferences.edit().remove(KEY_PASSWORD).apply(); }

    /**
     * The finger pair holds the credentials of the latest password login; the menu's fingerprint
     * offer copies this pair into the last login pair when the user says yes.
     */
    public String getLoginFinger() { return getString(KEY_LOGIN_FINGER); }
    public void setLoginFinger(String value) { setString(KEY_LOGIN_FINGER, value); }

    public String getPasswordFinger() { return getString(KEY_PASSWORD_FINGER); }
    public void setPasswordFinger(String value) { setString(KEY_PASSWORD_FINGER, value); }

    /**
     * The last pair is written only when fingerprint login is accepted, and it survives when a
     * fingerprint change turns the feature off.
     */
    public String getLastLogin() { return getString(KEY_LAST_LOGIN); }
    public void setLastLogin(String value) { setString(KEY_LAST_LOGIN, value); }

    public String getLastPassword() { return getString(KEY_LAST_PASSWORD); }
    public void setLastPassword(String value) { setString(KEY_LAST_PASSWORD, value); }

    /**
     * Only the exact string "YES" counts as on; "NO", "" and any other value count as off.
     */
    public String getUseFingerprint() { return getString(KEY_USE_FINGERPRINT); }
    public void setUseFingerprint(String value) { setString(KEY_USE_FINGERPRINT, value); }

    /**
     * Set to "NO" when fingerprint login is accepted.
     */
    public String getIsFirstLaunch() { return getString(KEY_FIRST_LAUNCH); }
    public void setIsFirstLaunch(String value) { setString(KEY_FIRST_LAUNCH, value); }

    /**
     * The default is null, not an empty set, so "never stored" differs from "stored empty".
     * Passing null to putStringSet removes the key, and this getter then returns null again.
     */
    public Set<String> getFingerprintsList() { return preferences.getStringSet(KEY_FINGERPRINTS_LIST, null); }
    public void setFingerprintsList(Set<String> value) {
        preferences.edit().putStringSet(KEY_FINGERPRINTS_LIST, value).apply();
    }

    /**
     * The tests set this flag to true before they expect the menu's fingerprint offer.
     */
    public boolean getIsFingerGood() { return getFlag(KEY_IS_FINGER_GOOD); }
    public void setIsFingerGood(boolean value) { setFlag(KEY_IS_FINGER_GOOD, value); }

    public boolean getIsDeviceRooted() { return getFlag(KEY_IS_DEVICE_ROOTED); }
    public void setIsDeviceRooted(boolean value) { setFlag(KEY_IS_DEVICE_ROOTED, value); }
}
