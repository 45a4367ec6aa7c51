package com.zenderio.mia.Application

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Config
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelSettings
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.Net.Network
import com.zenderio.mia.Net.NetworkConstants
import com.zenderio.mia.Net.OneSignalHandler
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.Global.Constants
import com.zenderio.toolkit.kotlin.Global.ToolkitAppClass
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import io.github.inflationx.viewpump.ViewPump
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The application: holds the app-wide state (preferences, config, session, the loaded settings
 * and profile, list caches) and starts the outside services.
 */
class AppClass : ToolkitAppClass() {

    /**
     * NetworkConstants also supplies forceLogToSystem, which decides below whether Countly is
     * started.
     */
    override val constants: Constants = NetworkConstants

    /**
     * The toolkit's logger (LogUtil) ends here, so entries go to the system log.
     */
    override fun externalLog(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        Log.println(priority, tag, message)
    }

    override fun onCreate() {
        // ToolkitAppClass sets the toolkit's context and constants and plants the log tree.
        super.onCreate()
        appContext = applicationContext
        sharedPrefs = getSharedPreferences(PREFS_MAIN, Context.MODE_PRIVATE)
        articlePrefs = getSharedPreferences(PREFS_ARTICLES, Context.MODE_PRIVATE)
        phonebookPrefs = getSharedPreferences(PREFS_PHONEBOOK, Context.MODE_PRIVATE)
        config = Config()
        // Extensions.kt copies sessionManager and deviceID into top-level values once, on first
        // read, so nothing may read them before this method has set both.
        sessionManager = SessionManager()
        // A random id made on the first start and kept in the main preferences, which logout
        // does not clear.
        deviceID = sharedPrefs.getString(DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            // apply() writes in the background; the id is already in hand, so the first start does
            // not wait for the disk.
            sharedPrefs.edit().putString(DEVICE_ID, it).apply()
        }

        ViewPump.init(ViewPump.builder().build())

        // Countly is only used (SessionManager) when logs are not forced to the system log.
        if (!constants.forceLogToSystem) {
            Countly.sharedInstance().init(CountlyConfig(this, ConfigurationManager.getCountlyAppID(), COUNTLY_SERVER_URL))
        }

        // OneSignal's init fails (reading the manifest's meta-data) where it is not set up; the
        // app then starts without its pushes.
        val playerId = try {
            OneSignalHandler.init(this)
        } catch (e: Exception) {
            LogUtil.log("OneSignal", "init failed", e)
            null
        }
        // The device update needs a login; the device itself is registered at login.
        if (playerId.valid() && config.isLoggedIn) {
            Network.API.putUpdateDevice(deviceID, Network.createUpdateDeviceRequest(playerId!!))
                .enqueue(object : Callback<BackendResponse<EmptyModel>> {
                    // Retrofit calls onResponse for every HTTP answer, error statuses included, so
                    // this line is logged for those too.
                    override fun onResponse(call: Call<BackendResponse<EmptyModel>>, response: Response<BackendResponse<EmptyModel>>) {
                        LogUtil.log("OneSignal", "device updated")
                    }

                    override fun onFailure(call: Call<BackendResponse<EmptyModel>>, t: Throwable) {
                        LogUtil.log("OneSignal", "device update failed: ${t.message}")
                    }
                })
        }
    }

    companion object {
        private const val PREFS_MAIN = "mia.main"
        private const val PREFS_ARTICLES = "mia.articles"
        private const val PREFS_PHONEBOOK = "mia.phonebook"
        /**
         * Renaming this key makes every installed app create and store a new device id on its next
         * start.
         */
        private const val DEVICE_ID = "config.system.deviceId"

        /**
         * Placeholder, like the Countly app id in ConfigurationManager.
         */
        private const val COUNTLY_SERVER_URL = "https://countly.example"

        lateinit var appContext: Context
        lateinit var sharedPrefs: SharedPreferences
        lateinit var articlePrefs: SharedPreferences
        lateinit var phonebookPrefs: SharedPreferences
        lateinit var config: Config
        lateinit var sessionManager: SessionManager
        lateinit var deviceID: String

        /**
         * Set by InitialServerCall at the start and whenever the settings are fetched again.
         */
        var settingsData: ObjectModelSettings? = null
        var userProfile: ObjectModelUserProfile? = null

        /**
         * Article lists loaded so far, by list key, kept across screens.
         */
        val articleCollection: MutableMap<String, MutableList<ObjectModelArticleListItem>> = HashMap()
        /**
         * Null until the calendar lists are loaded.
         */
        var pastCalendar: MutableList<ObjectModelArticleListItem>? = null
        var futureCalendar: MutableList<ObjectModelArticleListItem>? = null

        /**
         * Set once a session expiry is being handled, so it is handled once.
         */
        var mSessionExpiredLock: Boolean = false

        /**
         * The rule AlertDialogs.showIncompleteProfileDialog tells the user about: in Via a name,
         * a user name and an e-mail; elsewhere a name and, where departments exist, a department.
         */
        val canComment: Boolean
            get() = if (ConfigurationManager.isVia()) {
                // In Via all three fields must pass valid(); department is not looked at.
                userProfile?.name.valid() && userProfile?.displayName.valid() && userProfile?.email.valid()
            } else {
                // isEmpty() != false is true when settings or their department list is missing or
                // empty; e.g. departments [] with no department may comment, departments [A] with
                // none may not.
                !userProfile?.name.isNullOrBlank() &&
                    ((settingsData?.departments?.isEmpty() != false) || userProfile?.department != null)
            }

        /**
         * A comment's time (seconds since the epoch) as local date and time, e.g. "03.06.2024 18:30".
         */
        fun getTime(time: Long): String {
            // A new formatter each call, as SimpleDateFormat keeps state while formatting; the
            // device's time zone applies. Seconds become milliseconds as Long, e.g. 1000 gives
            // 1000000.
            return SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(Date(time * 1000))
        }
    }
}
