/*
 * Keeps the app's settings and session data in three SharedPreferences stores (main, articles,
 * phonebook) and exposes them as typed properties. The private helpers turn a missing key into
 * null and a null write into removal of the key, so each property's getter sets its own default.
 * Sensitive strings go through EncryptHandler for both the preference name and the value, and the
 * phonebook is stored as Gson JSON that is then encrypted. logout resets the session-bound entries
 * and wipes the article store. Writes use apply(), which updates the in-memory values at once and
 * writes them to disk in the background.
 */
package com.zenderio.mia.Data

import android.content.SharedPreferences
import com.google.gson.Gson
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Application.EncryptHandler
import com.zenderio.mia.Models.ObjectModelPhonebook
import com.zenderio.toolkit.kotlin.Utils.extensions.isExpired
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import java.util.Date
import java.util.LinkedHashSet
import java.util.LinkedList

class Config {
    /**
     * The stores are read from AppClass when the object is built and are kept separate, so
     * clearing the article or phonebook store as a whole leaves the main store untouched.
     */
    private val prefsMain: SharedPreferences = AppClass.sharedPrefs
    private val prefsArticle: SharedPreferences = AppClass.articlePrefs
    private val prefsPhonebook: SharedPreferences = AppClass.phonebookPrefs

    private fun getString(key: String, prefs: SharedPreferences = prefsMain): String? {
        return prefs.getString(key, null)
    }

    /**
     * A null write removes the key, so the next read returns null again instead of some stored
     * placeholder.
     */
    private fun setString(key: String, text: String?, prefs: SharedPreferences = prefsMain) {
        if (text == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, text).apply()
        }
    }

    private fun getBoolean(key: String, prefs: SharedPreferences = prefsMain): Boolean? {
        // The contains check is needed because getBoolean always needs a default; without it a
        // missing key would read as false and could not be told apart from a stored false.
        return if (!prefs.contains(key)) null else prefs.getBoolean(key, false)
    }

    private fun setBoolean(key: String, bool: Boolean?, prefs: SharedPreferences = prefsMain) {
        if (bool == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putBoolean(key, bool).apply()
        }
    }

    private fun getLong(key: String, prefs: SharedPreferences = prefsMain): Long? {
        return if (!prefs.contains(key)) null else prefs.getLong(key, 0)
    }

    private fun setLong(key: String, value: Long?, prefs: SharedPreferences = prefsMain) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putLong(key, value).apply()
        }
    }

    private fun getInt(key: String, prefs: SharedPreferences = prefsMain): Int? {
        return if (!prefs.contains(key)) null else prefs.getInt(key, 0)
    }

    private fun setInt(key: String, value: Int?, prefs: SharedPreferences = prefsMain) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putInt(key, value).apply()
        }
    }

    private fun getList(key: String, prefs: SharedPreferences): LinkedList<String>? {
        // The elvis-return exits with null when the key is missing; otherwise the stored set is
        // copied into a new LinkedList so callers can change it.
        return LinkedList(prefs.getStringSet(key, null) ?: return null)
    }

    private fun setList(key: String, list: LinkedList<String>?, prefs: SharedPreferences) {
        if (list == null) {
            prefs.edit().remove(key).apply()
        } else {
            // Storing through a LinkedHashSet drops duplicates, so a list [a, b, a] is saved as
            // {a, b}, and the order read back is whatever the stored set yields.
            prefs.edit().putStringSet(key, LinkedHashSet(list)).apply()
        }
    }

    /**
     * Each assignment goes through its property setter. Terms, privacy, password, company login,
     * app version, didSetLocation and isInstalled are kept after this call.
     */
    fun logout() {
        token = null
        chatPushToken = null
        tokenExpiration = 0
        companyName = null
        companyLogo = null
        companyId = null
        prefsArticle.edit().clear().apply()
        countsTimestamp = 0
        phonebookTimestamp = 0
        phonebookList = null
        userId = null
        askedForLocation = false
        askedForNotificationsPermission = false
    }

    /**
     * Does the same as logout and also clears the installed flag, so isInstalled reads false
     * afterwards.
     */
    fun logoutVia() {
        logout()
        isInstalled = false
    }

    /**
     * A missing entry reads as "". Because the type is non-null, this setter never removes the
     * key.
     */
    var termsText: String
        get() = getString(TERMS) ?: ""
        set(text) {
            setString(TERMS, text)
        }

    var termsAccepts: Boolean
        get() = getBoolean(TERMS_ACCEPTED) ?: false
        set(bool) {
            setBoolean(TERMS_ACCEPTED, bool)
        }

    /**
     * The preference name is itself encrypted. The entry is only found again if encryptText
     * returns the same text for the same input on every call.
     */
    var privacyPolicyId: String?
        get() {
            val key = EncryptHandler.encryptText(PRIVACY_POLICY_ID)
            val enc = getString(key)
            return EncryptHandler.decryptText(enc)
        }
        set(value) {
            val key = EncryptHandler.encryptText(PRIVACY_POLICY_ID)
            val enc = EncryptHandler.encryptText(value)
            setString(key, enc)
        }

    /**
     * The getter returns "" when the entry is missing, even though the type allows null. Assigning
     * null removes the key.
     */
    var privacyPolicyText: String?
        get() = getString(PRIVACY_POLICY) ?: ""
        set(text) {
            setString(PRIVACY_POLICY, text)
        }

    var privacyAccepts: Boolean
        get() = getBoolean(PRIVACY_ACCEPTED) ?: false
        set(bool) {
            setBoolean(PRIVACY_ACCEPTED, bool)
        }

    var token: String?
        get() {
            val key = EncryptHandler.encryptText(TOKEN)
            val enc = getString(key)
            return EncryptHandler.decryptText(enc)
        }
        set(value) {
            val key = EncryptHandler.encryptText(TOKEN)
            val enc = EncryptHandler.encryptText(value)
            setString(key, enc)
        }

    /**
     * Holds epoch milliseconds, as passed to Date(Long). A missing entry reads as 0, which is also
     * the value logout writes.
     */
    var tokenExpiration: Long
        get() = getLong(TOKEN_EXPIRE) ?: 0L
        set(date) {
            setLong(TOKEN_EXPIRE, date)
        }

    fun isTokenExpired(): Boolean {
        return Date(tokenExpiration).isExpired
    }

    var chatPushToken: String?
        get() {
            val key = EncryptHandler.encryptText(PUSH_TOKEN)
            val enc = getString(key)
            return EncryptHandler.decryptText(enc)
        }
        set(value) {
            val key = EncryptHandler.encryptText(PUSH_TOKEN)
            val enc = EncryptHandler.encryptText(value)
            setString(key, enc)
        }

    /**
     * Uses the same encrypted-name and encrypted-value scheme as token, so the plain password
     * never appears in the preferences file.
     */
    var password: String?
        get() {
            val key = EncryptHandler.encryptText(PASSWORD)
            val enc = getString(key)
            return EncryptHandler.decryptText(enc)
        }
        set(value) {
            val key = EncryptHandler.encryptText(PASSWORD)
            val enc = EncryptHandler.encryptText(value)
            setString(key, enc)
        }

    var companyLogin: String?
        get() {
            val key = EncryptHandler.encryptText(COMPANY_LOGIN)
            val enc = getString(key)
            return EncryptHandler.decryptText(enc)
        }
        set(value) {
            val key = EncryptHandler.encryptText(COMPANY_LOGIN)
            val enc = EncryptHandler.encryptText(value)
            setString(key, enc)
        }

    var companyId: String?
        get() = getString(COMPANY_ID)
        set(value) {
            setString(COMPANY_ID, value)
        }

    var companyName: String?
        get() = getString(COMPANY_NAME)
        set(value) {
            setString(COMPANY_NAME, value)
        }

    var companyLogo: String?
        get() = getString(COMPANY_LOGO)
        set(value) = setString(COMPANY_LOGO, value)

    /**
     * Reads the whole read-articles set on each call and matches case-sensitively (ignoreCase is
     * false). It returns false when there is no stored set, no matching entry, or the match fails
     * the valid check.
     */
    fun isArticleRead(id: String): Boolean {
        return getList(READ_ARTICLES, prefsArticle)
            ?.firstOrNull { it.equals(id, false) }
            ?.valid ?: false
    }

    /**
     * Read-modify-write of the whole set. Marking the same id twice stores it once, because
     * setList turns the list into a set.
     */
    fun articleRead(id: String?) {
        if (id == null) return
        val list = getList(READ_ARTICLES, prefsArticle) ?: LinkedList()
        list.add(id)
        setList(READ_ARTICLES, list, prefsArticle)
    }

    /**
     * The key is the prefix plus the id, for example id "42" gives "config.articles.new.42". A
     * null id or a missing entry gives 0.
     */
    fun getCategoryArticleCount(id: String?): Int {
        if (id == null) return 0
        return getInt(NEW_ARTICLES_CATEGORY + id, prefsArticle) ?: 0
    }

    fun setCategoryArticleCount(id: String?, count: Int) {
        if (id == null) return
        setInt(NEW_ARTICLES_CATEGORY + id, count, prefsArticle)
    }

    //region config flags
    val isLoggedIn: Boolean
        get() = token.valid && !isTokenExpired()
    //endregion

    var isInstalled: Boolean
        get() = getBoolean(INSTALLED) ?: false
        set(bool) {
            setBoolean(INSTALLED, bool)
        }

    /**
     * A missing entry reads as 0, which can stand for a first run before any version was saved.
     */
    var appVersionCode: Int
        get() = getInt(APP_VERSION) ?: 0
        set(code) {
            setInt(APP_VERSION, code)
        }

    /**
     * The previous version code is only written here and is not read back anywhere in this class.
     */
    fun setAppVersionCodePrevious(code: Int) {
        setInt(APP_VERSION_PREVIOUS, code)
    }

    //region My Data
    fun shouldLoadPhonebook(timestamp: Int): Boolean {
        // For example, with a stored timestamp of 100, a server timestamp of 120 gives true, while
        // 100 gives false if a cache exists. The phonebookList getter decrypts and parses the
        // whole cache just for the null check, and it may wipe the phonebook store.
        return timestamp > phonebookTimestamp || phonebookList == null
    }
    var phonebookTimestamp: Int
        get() = getInt(PHONEBOOK_TIMESTAMP, prefsPhonebook) ?: 0
        set(timestamp) = setInt(PHONEBOOK_TIMESTAMP, timestamp, prefsPhonebook)
    var phonebookList: ObjectModelPhonebook?
        get() {
            // data stored in the old format is dropped
            if (prefsPhonebook.contains(PHONEBOOK_LIST_V1)) {
                // Clearing the whole phonebook store also resets phonebookTimestamp to 0, so the
                // next shouldLoadPhonebook call reports a reload.
                prefsPhonebook.edit().clear().apply()
                return null
            }
            val txt = EncryptHandler.decryptText(getString(PHONEBOOK_LIST, prefsPhonebook))
            // Bad or undecryptable JSON makes the getter return null instead of throwing, and the
            // caller treats that the same as having no cache.
            return if (txt.valid) try {
                Gson().fromJson(txt, ObjectModelPhonebook::class.java)
            } catch (e: Exception) {
                null
            } else null
        }
        set(phonebook) {
            // If serialization throws, txt stays null and that null is what gets encrypted and
            // stored. Assigning null, as logout does, makes Gson write the text "null", which
            // parses back to null.
            var txt: String? = null
            try {
                txt = Gson().toJson(phonebook)
            } catch (e: Exception) {
            }
            setString(PHONEBOOK_LIST, EncryptHandler.encryptText(txt), prefsPhonebook)
        }
    //endregion

    var countsTimestamp: Long
        get() = getLong(COUNTS_TIMESTAMP) ?: 0L
        set(timestamp) = setLong(COUNTS_TIMESTAMP, timestamp)

    var userId: String?
        get() = getString(USER_ID)
        set(value) {
            setString(USER_ID, value)
        }

    //region System config flags - prompt for permissions, location and push notifications
    var askedForLocation: Boolean
        get() = getBoolean(ASKED_FOR_LOCATION) ?: false
        set(bool) = setBoolean(ASKED_FOR_LOCATION, bool)

    /**
     * Unlike askedForLocation, this flag is not reset by logout.
     */
    var didSetLocation: Boolean
        get() = getBoolean(DID_SET_LOCATION) ?: false
        set(bool) = setBoolean(DID_SET_LOCATION, bool)

    var askedForNotificationsPermission: Boolean
        get() = getBoolean(DID_ASK_FOR_PUSH_NOTIFICATIONS) ?: false
        set(bool) = setBoolean(DID_ASK_FOR_PUSH_NOTIFICATIONS, bool)
    //endregion

    companion object {
        private const val INITIAL_START_UPDATE = "config.start.startUpdateDate"
        private const val START_IMAGE = "config.start.image"
        private const val PASSWORD = "config.login.password"

        private const val TERMS = "config.login.terms"
        private const val TERMS_ACCEPTED = "config.login.accept.terms"
        private const val PRIVACY_POLICY = "config.login.privacyPolicy.text"
        private const val PRIVACY_POLICY_ID = "config.login.privacyPolicy.id"
        private const val PRIVACY_ACCEPTED = "config.login.accept.privacy"

        private const val TOKEN = "config.login.token"
        private const val PUSH_TOKEN = "config.push.token"
        private const val TOKEN_EXPIRE = "config.login.token.expiration"

        private const val COMPANY_LOGIN = "config.login.company"

        private const val COMPANY_ID = "config.client.id"

        private const val COMPANY_NAME = "config.client.name"

        private const val COMPANY_LOGO = "config.client.logo"

        // This prefix is joined with a category id to build one count key for each category in the
        // article store.
        private const val NEW_ARTICLES_CATEGORY = "config.articles.new."
        private const val READ_ARTICLES = "config.articles.read"

        private const val APP_VERSION = "config.system.appVersion"
        private const val APP_VERSION_PREVIOUS = "config.system.appVersion.previous"
        private const val INSTALLED = "config.system.isInstalled"

        private const val PHONEBOOK_TIMESTAMP = "config.phonebook.timestamp"
        // Only this key holds the current encrypted JSON. If PHONEBOOK_LIST_V1 is present, the
        // getter clears the store before reading.
        private const val PHONEBOOK_LIST = "config.phonebook.dataV2"
        private const val PHONEBOOK_LIST_V1 = "config.phonebook.data"

        /** last timestamp of fetching any count */
        private const val COUNTS_TIMESTAMP = "config.menu.countsTimestamp"

        private const val USER_ID = "config.user.id"

        //flags
        /** if user was asked for location access **/
        private const val ASKED_FOR_LOCATION = "config.appStart.user.location"

        /** if location was set **/
        private const val DID_SET_LOCATION = "config.system.user.location"

        /** if user was asked for push notifications **/
        private const val DID_ASK_FOR_PUSH_NOTIFICATIONS = "config.appStart.push_notifications"
    }
}
