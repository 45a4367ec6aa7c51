package com.sendbird.android

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.util.Log
import com.sendbird.android.collection.GroupChannelCollection
import com.sendbird.android.collection.MessageCollection
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.handler.AllEmojiHandler
import com.sendbird.android.handler.BaseChannelHandler
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.ConnectHandler
import com.sendbird.android.handler.ConnectionHandler
import com.sendbird.android.handler.DisconnectHandler
import com.sendbird.android.handler.GroupChannelChangeLogsHandler
import com.sendbird.android.handler.InitResultHandler
import com.sendbird.android.handler.PushTokenWithStatusHandler
import com.sendbird.android.handler.UserEventHandler
import com.sendbird.android.internal.ApplicationStateHandler
import com.sendbird.android.internal.NetworkReceiver
import com.sendbird.android.internal.caching.ClearCache
import com.sendbird.android.internal.caching.DatabaseFileManager
import com.sendbird.android.internal.caching.LocalCachePrefs
import com.sendbird.android.internal.di.SendbirdChatMainProvider
import com.sendbird.android.internal.handler.DBInitHandler
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.main.ExtensionFrom
import com.sendbird.android.internal.main.SendbirdChatMain
import com.sendbird.android.internal.network.commands.api.emoji.GetAllEmojiRequest
import com.sendbird.android.internal.utils.Either
import com.sendbird.android.internal.utils.Response
import com.sendbird.android.internal.utils.enabledStrictModeIfDebug
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.internal.utils.submitIfEnabled
import com.sendbird.android.message.EmojiContainer
import com.sendbird.android.message.query.MessageSearchQuery
import com.sendbird.android.params.ApplicationUserListQueryParams
import com.sendbird.android.params.BannedUserListQueryParams
import com.sendbird.android.params.GroupChannelChangeLogsParams
import com.sendbird.android.params.GroupChannelCollectionCreateParams
import com.sendbird.android.params.InitParams
import com.sendbird.android.params.MessageCollectionCreateParams
import com.sendbird.android.params.MessageSearchQueryParams
import com.sendbird.android.params.MutedUserListQueryParams
import com.sendbird.android.params.OperatorListQueryParams
import com.sendbird.android.params.ParticipantListQueryParams
import com.sendbird.android.params.UserUpdateParams
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.user.User
import com.sendbird.android.user.query.ApplicationUserListQuery
import com.sendbird.android.user.query.BannedUserListQuery
import com.sendbird.android.user.query.MutedUserListQuery
import com.sendbird.android.user.query.OperatorListQuery
import com.sendbird.android.user.query.ParticipantListQuery
import com.sendbird.android.utils.NamedExecutors
import org.conscrypt.Conscrypt
import java.security.Security
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * A SendbirdChat class provides methods to connect to and disconnect from SendbirdChat server.
 * To use the SendbirdChat SDK, you should initialize the SDK by calling [init] method with [InitParams] which contains `applicationId' provided from SendBird Dashboard.
 */
public object SendbirdChat {

    private val applicationStateHandler: ApplicationStateHandler = ApplicationStateHandler()
    private var provider: SendbirdChatMainProvider = SendbirdChatMainProvider()
    private var chatMain: SendbirdChatMain? = null
    private var chatMainExecutor: ExecutorService? = null

    private var networkReceiver: NetworkReceiver? = null

    internal var isDatabaseSetupFinished = false
        private set
    internal var cacheClearDoneRunnable: Runnable? = null
        private set

    /**
     * This throws when init never created the main instance. An unfinished database only logs an
     * error and still returns the instance; pass false to skip that log during setup.
     */
    internal fun sendbirdChatMain(checkIsDbFinished: Boolean = true): SendbirdChatMain {
        chatMain.let { main ->
            if (main == null) {
                Logger.e("SendbirdChat instance hasn't been initialized. Try SendbirdChat.init().")
                throw RuntimeException("SendbirdChat instance hasn't been initialized.")
            }

            if (!isDatabaseSetupFinished && checkIsDbFinished) {
                Logger.e("SendbirdChat instance hasn't been initialized. Try SendbirdChat.init().")
            }

            return main
        }
    }

    /**
     * Returns true if the SDK has been initialized, otherwise false.
     */
    @JvmStatic
    public val isInitialized: Boolean
        get() = chatMain != null && isDatabaseSetupFinished

    internal val sendbirdChatMain: SendbirdChatMain
        get() = sendbirdChatMain()

    @JvmStatic
    public fun setAutoBackgroundDetection(isAutoBackground: Boolean) {
        applicationStateHandler.setAutoBackgroundDetection(isAutoBackground)
        if (isAutoBackground) {
            // With auto detection on, the active flag follows the tracked lifecycle state. With it
            // off, the SDK is always treated as foreground.
            sendbirdChatMain.context.active = applicationStateHandler.isActive
        } else {
            sendbirdChatMain.context.active = true
        }
    }

    /**
     * Gets the information of current application.
     *
     */
    @JvmStatic
    public val appInfo: AppInfo
        get() = sendbirdChatMain.context.appInfo

    /**
     * Returns current user which is successfully connected to SendbirdChat.
     * This result is informed by [ConnectHandler.onConnected].
     */
    @JvmStatic
    public val currentUser: User?
        get() = sendbirdChatMain.context.currentUser

    /**
     * Returns the connection state.
     * @see [ConnectionState]
     */
    @JvmStatic
    public val connectionState: ConnectionState
        get() {
            // This reports CLOSED while the database is still being set up, even though chatMain
            // already exists.
            if (!isInitialized) return ConnectionState.CLOSED
            return sendbirdChatMain.connectionState
        }

    @Synchronized
    @JvmStatic
    public fun init(initParams: InitParams, handler: InitResultHandler) {
        // The params are copied, so later changes by the caller do not affect this init.
        val copied = initParams.copy()
        val inited = internalInit(copied, handler)
        // Marking the app resumed right after init covers an activity that was already resumed
        // before the lifecycle callbacks were registered.
        if (inited && copied.isForeground) {
            applicationStateHandler.onActivityResumedInternal()
        }
    }

    private fun internalInit(initParams: InitParams, handler: InitResultHandler): Boolean {
        Logger.setLogLevel(initParams.logLevel)
        Logger.i("init: $initParams")

        enabledStrictModeIfDebug()

        val context = initParams.context
        val newAppId = initParams.appId
        val useLocalCaching = initParams.useCaching
        val newAppVersion = initParams.trimmedAppVersion

        // A blank id fails without touching the existing instance or its executor.
        if (newAppId.isBlank()) {
            Logger.e("App ID should contain a valid value.")
            handler.runOnThreadOption { handler.onInitFailed(SendbirdInvalidArgumentsException("App ID should contain a valid value.")) }
            return false
        }

        // The previousAppId is null when the SDK has not been initialized yet.
        val previousAppId = chatMain?.context?.appId
        // Only when the app id or local caching option is changed, we create the Sendbird Main class.
        // If SDK is already initialized, just update appVersion & return.
        chatMain.let {
            // The main instance is rebuilt on the first init, when the app id changes, or when the
            // caching option flips. Any other repeated init falls through and only updates the app
            // version.
            if (it == null || newAppId != previousAppId || useLocalCaching != it.context.useLocalCache) {
                // shutdownNow interrupts work still queued for a previous init. An interrupted
                // setup can then leave chatMain null, which the check below reports as a failure.
                chatMainExecutor?.shutdownNow()
                // The executor name carries the current time, so each rebuild gets a distinctly
                // named single thread. Tasks submitted to it run strictly in submission order.
                chatMainExecutor = NamedExecutors.newSingleThreadExecutor("sbc_cme_${System.currentTimeMillis()}").also {
                    submitIfEnabled(it) {
                        // This is the first task on the new executor, so the TLS provider is
                        // installed before chatMain is created on the same thread.
                        initConscrypt()
                    }
                }

                val appContext = context.applicationContext
                if (appContext is Application) {
                    // This registers on every rebuild, not only on the first init.
                    appContext.registerActivityLifecycleCallbacks(applicationStateHandler)
                }

                // A new receiver is created and registered on each rebuild. initChatMain below
                // reads it through the non-null assertion, so it must be assigned before that task
                // is submitted.
                networkReceiver = NetworkReceiver(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).apply {
                    registerNetworkCallback(context)
                }

                // The old instance is destroyed only when the app id changes. A caching toggle
                // alone keeps the existing chatMain and just updates its flags below.
                if (previousAppId != newAppId) {
                    // Remove all SendbirdChat data from the old application
                    chatMain?.destroy()
                    chatMain = null

                    try {
                        val task = chatMainExecutor?.let { executor ->
                            submitIfEnabled(executor) {
                                initChatMain(newAppId, context, networkReceiver!!, useLocalCaching)
                            }
                        }
                        // This blocks the calling thread, which holds the init lock, for at most 5
                        // seconds. A timeout, an execution failure or an interruption is reported
                        // through onInitFailed, and init returns false.
                        task?.get(5, TimeUnit.SECONDS) // Ensure this init new app
                    } catch (e: Exception) {
                        handler.runOnThreadOption { it.onInitFailed(SendbirdException(e)) }
                        return false
                    }
                }
                val chatMain = chatMain
                // chatMain can still be null here if the app id changed and the submitted task
                // never assigned it, for example when submitIfEnabled returned null.
                if (chatMain == null) {
                    handler.runOnThreadOption { it.onInitFailed(SendbirdException(IllegalStateException("SendbirdChatMain null. Current init process interrupted from consecutive SendbirdChat.init() call."))) }
                    return false
                }
                chatMain.context.useLocalCaching = useLocalCaching
                chatMain.context.appVersion = newAppVersion

                // Init prefs to read savedAppId
                LocalCachePrefs.init(context.applicationContext)

                // Check previous app id & whether we should clear previous cached_data.
                if (useLocalCaching) {
                    val savedAppId = LocalCachePrefs.getString("KEY_CURRENT_APPID")
                    Logger.i("savedAppId: $savedAppId")
                    // An empty or missing saved id means nothing was cached before, so there is
                    // nothing to clear.
                    if (!savedAppId.isNullOrEmpty() && savedAppId != newAppId) {
                        Logger.w("-- The previous app id and current app id is not matched.")
                        chatMainExecutor?.let { executor ->
                            submitIfEnabled(executor) {
                                // This is queued on the same single thread ahead of
                                // setupLocalCache, so old data is cleared before the new database
                                // is opened.
                                internalInitClearOnAppIdChange(initParams, chatMain)
                            }
                        }

                    }
                    // This is reset before setup is queued. Until the background task sets it
                    // again, isInitialized is false and connect() throws.
                    isDatabaseSetupFinished = false

                    setupLocalCache(chatMain, context, newAppId, handler)
                } else {
                    isDatabaseSetupFinished = true

                    // When the useLocalCaching=false, delete the database file from local storage.
                    clearCachedData(context, null)

                    handler.runOnThreadOption { it.onInitSucceed() }
                }

                return true
            }
        }

        // Already initialized: only update the app version
        chatMain?.context?.appVersion = newAppVersion

        // This is a repeat init while the first setup is still pending. The success callback is
        // queued behind the setup task, so it fires only after setup has run.
        if (useLocalCaching && !isDatabaseSetupFinished) {
            val success = chatMainExecutor?.let {
                submitIfEnabled(it) {
                    internalInitWaitForSetup(handler)
                }
            }
            // A null result means nothing was submitted, so the callback is sent directly and is
            // never silently dropped.
            if (success == null) {
                handler.runOnThreadOption { handler.onInitSucceed() }
            }
        } else {
            handler.runOnThreadOption { handler.onInitSucceed() }
        }

        return true
    }

    private fun initConscrypt() {
        Logger.d("initConscrypt")
        try {
            // Position 1 makes Conscrypt the preferred security provider. This runs on the chat
            // executor, off the caller's thread.
            val result = Security.insertProviderAt(Conscrypt.newProvider(), 1)
            Logger.d("conscrypt inserted at $result")
        } catch (e: NoClassDefFoundError) {
            println("[SendbirdChat] To enable TLS 1.3, do not exclude conscrypt from your build.gradle")
            Logger.e(e)
        } catch (e: Throwable) {
            println("[SendbirdChat] TLS 1.3 might be disabled for some unknown reason.")
            Logger.e(e)
        }
    }

    private fun initChatMain(appId: String, context: Context, networkReceiver: NetworkReceiver, useLocalCaching: Boolean) {
        chatMain = provider.provideSendbirdChatMain(appId, context.applicationContext, applicationStateHandler, networkReceiver, useLocalCaching)
    }

    private fun internalInitClearOnAppIdChange(initParams: InitParams, chatMain: SendbirdChatMain) {
        Logger.dev("isDatabaseSetupFinished: $isDatabaseSetupFinished")
        // If the database was never opened, its files can be deleted outright. Otherwise the
        // running cache jobs are stopped and the prefs are cleared, and the files are left in
        // place.
        if (!isDatabaseSetupFinished) {
            clearCachedDataBlocking(initParams.context)
        } else {
            chatMain.stopLocalCachingJobs(ClearCache.DB_AND_MEMORY)
            LocalCachePrefs.clearAll()
        }
    }

    /**
     * This does no waiting of its own. The wait comes from running on the single-thread executor
     * after the queued setup task.
     */
    private fun internalInitWaitForSetup(handler: InitResultHandler) {
        handler.runOnThreadOption { it.onInitSucceed() }
    }

    private fun setupLocalCache(chatMain: SendbirdChatMain, context: Context, newAppId: String, handler: InitResultHandler) {
        // Open the database and save the current app_id to SharedPreferences.
        Logger.d("setupLocalCache")

        val success = chatMainExecutor?.let {
            submitIfEnabled(it) {
                setupLocalCacheInBackground(chatMain, context, newAppId, handler)
            }
        }
        // A null result means the setup task was never submitted. Init is then reported as
        // succeeded without opening the database, and isDatabaseSetupFinished stays false.
        if (success == null) {
            handler.runOnThreadOption { it.onInitSucceed() }
        }
    }

    /**
     * Runs on chatMainExecutor. Waits up to 60 seconds for openDatabase to report onCompleted. On
     * timeout, or on any other throwable, local caching is switched off for this session and the
     * cache is cleared before the failure reaches the handler.
     */
    private fun setupLocalCacheInBackground(chatMain: SendbirdChatMain, context: Context, newAppId: String, handler: InitResultHandler) {
        val WAIT_TIME_FOR_DB_INIT = 60L
        try {
            val cdl = CountDownLatch(1)
            chatMain.openDatabase(context.applicationContext, object : DBInitHandler {
                override fun onCreate(db: SQLiteDatabase) {
                    Logger.dev(">> SendbirdChat database onCreate")
                }

                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                    Logger.dev(">> onUpgrade, oldVersion=$oldVersion, newVersion=$newVersion")
                    // A schema upgrade reports that migration started; success follows once the
                    // latch is released further on.
                    handler.runOnThreadOption { it.onMigrationStarted() }
                }

                override fun onOpened(db: SQLiteDatabase) {
                    Logger.dev(">> SendbirdChat database has been opened")
                }

                override fun onStarted() {
                    Logger.dev(">> SendbirdChat database onStarted")
                }

                override fun onCompleted() {
                    Logger.dev(">> SendbirdChat database onCompleted")
                    cdl.countDown()
                }
            })

            // The latch is only counted down in onCompleted. If the database never completes, this
            // await is the only thing that bounds the wait, and it ends by throwing
            // SendbirdException with code 800700.
            if (!cdl.await(WAIT_TIME_FOR_DB_INIT, TimeUnit.SECONDS)) {
                throw SendbirdException("Db initialize took more than $WAIT_TIME_FOR_DB_INIT seconds.", 800700)
            }

            // Save current app_id to shared preference
            LocalCachePrefs.putString("KEY_CURRENT_APPID", newAppId)
            // From here on, sendbirdChatMain() stops logging the not-finished error, and
            // isInitialized can report true.
            isDatabaseSetupFinished = true

            // Fire event
            handler.runOnThreadOption { it.onInitSucceed() }
        } catch (e: Throwable) {
            // When open failed, we should change useLocalCache value as false.
            Logger.w("++ Changing to useLocalCache=false mode from exception:\n" + Log.getStackTraceString(e))
            // Falling back to non-cached mode keeps the already created chatMain usable instead of
            // failing the whole init.
            chatMain.context.useLocalCaching = false
            // The failure callback runs only after clearing has finished. The original exception e
            // is reported, not the clearing result passed in as clearError.
            clearCachedData(context) { setupLocalCacheFailed(handler, e, it) }
        }
    }

    private fun setupLocalCacheFailed(handler: InitResultHandler, e: Throwable, clearError: SendbirdException?) {
        // This is marked finished even on failure, so isInitialized becomes true in non-cached
        // mode and later init calls do not queue another wait for setup.
        isDatabaseSetupFinished = true

        handler.runOnThreadOption { it.onInitFailed(SendbirdException(e, 800700)) }
    }

    @JvmStatic
    public fun clearCachedData(context: Context, handler: CompletionHandler?) {
        val isInit = isInitialized
        val useLocalCache = chatMain?.context?.useLocalCache
        Logger.d("clearCachedData(). initialized: $isInit, useCache: $useLocalCache")
        // This refuses to delete while an initialized instance is actively using the cache, and
        // reports that to the caller as an error.
        if (isInitialized && sendbirdChatMain().context.useLocalCache) {
            Logger.w("clearCachedData() should be called before initializing the SDK.")
            handler.runOnThreadOption { it.onResult(SendbirdException("clearCachedData() should be called before initializing the SDK.")) }
            return
        }

        // Each call uses its own short-lived thread. shutdown lets the submitted task finish and
        // then lets the thread exit.
        NamedExecutors.newSingleThreadExecutor("sb_ccm").also {
            it.submit {
                clearCachedDataInBackground(context, handler)
            }
            it.shutdown()
        }
    }

    private fun clearCachedDataInBackground(context: Context, handler: CompletionHandler?) {
        val se = clearCachedDataBlocking(context)
        handler.runOnThreadOption { it.onResult(se) }
    }

    private fun clearCachedDataBlocking(context: Context): SendbirdException? {
        Logger.dev("clearCachedDataBlocking")

        // Left holds whether the database files were deleted, and Right holds a thrown error. The
        // prefs are cleared only when the deletion call itself did not throw.
        val result: Either<Boolean, SendbirdException> = try {
            chatMain?.let { sendbirdChatMain ->
                sendbirdChatMain.stopLocalCachingJobs(ClearCache.DB_ONLY)
                sendbirdChatMain.db.close()
            }

            // Delete database files
            Either.Left(DatabaseFileManager.deleteDatabase(context)).also {
                // Clear all shared-preferences.
                LocalCachePrefs.clearAllLocalCachePrefs()
            }
        } catch (e: Throwable) {
            Logger.dev("Exception in deleting database. %s", Log.getStackTraceString(e))
            // This closes the database on the error path too, so a partially cleared state does
            // not keep the file open.
            chatMain?.let { sendbirdChatMain ->
                sendbirdChatMain.db.close()
            }

            Either.Right(SendbirdException(e))
        }

        return when (result) {
            is Either.Left -> {
                // A false result from deleteDatabase is reported as code 800700, the same code
                // used for database setup failures.
                if (result.value) {
                    null
                } else {
                    SendbirdException("Failed to clear cached data.", 800700)
                }
            }
            is Either.Right -> {
                result.value
            }
        }
    }

    /**
     * Adds the extension information, such as a name and version.
     * You can get this information, including the added extensions by using [AppInfo], which is provided from [SendbirdChat.appInfo].
     *
     * @param key The key of the extension.
     * @param version The version of the extension.
     */
    @JvmStatic
    public fun addExtension(key: String, version: String) {
        // The params should not be empty
        if (key.isNotEmpty() && version.isNotEmpty()) {
            val from = ExtensionFrom.from(key)
            // Unknown keys map to None and are dropped silently.
            if (from != ExtensionFrom.None) {
                sendbirdChatMain.context.extensionUserAgents[from] = version
            }
        }
    }

    /**
     * Authenticates a user with a specified user ID and optional access token in order to start SendbirdChat.
     * Only after a user is authenticated, is the user able to use the SendBird service and features in the client app.
     * If the authentication is successful, a current user will get [User] and a session key [User.sessionKey],
     * and if fails, the reason of the connection failure will be given to the handler parameter as a [com.sendbird.android.exception.SendbirdException] object.
     * @param userId USER ID to authenticate on the SendBird server.
     * @param accessToken Access token for secured access. You can use this parameter for session management for the secured platform.
     * @param handler The callback to notify a connect result.
     */
    @JvmStatic
    public fun connect(userId: String, accessToken: String? = null, handler: ConnectHandler?) {
        connect(userId, accessToken, null, null, handler)
    }

    /**
     * Authenticates a user with a specified user ID and optional access token in order to start SendbirdChat.
     * Only after a user is authenticated, is the user able to use the SendBird service and features in the client app.
     * If the authentication is successful, a current user will get [User] and a session key [User.sessionKey],
     * and if fails, the reason of the connection failure will be given to the handler parameter as a [com.sendbird.android.exception.SendbirdException] object.
     *
     * @param userId userId USER ID to authenticate on the SendBird server.
     * @param accessToken Access token for secured access. You can use this parameter for session management for the secured platform.
     * @param apiHost API host to connect to.
     * @param wsHost WebSocket host to connect to.
     * @param handler The callback to notify a connect result.
     */
    @JvmStatic
    public fun connect(
        userId: String,
        accessToken: String?,
        apiHost: String?,
        wsHost: String?,
        handler: ConnectHandler?,
    ) {
        Logger.dev("-- isInitialized=$isInitialized")
        // Unlike most calls here, connect requires the database setup to be finished, not just
        // chatMain to be present.
        if (!isInitialized) {
            Logger.e("SendbirdChat instance hasn't been initialized. Try SendbirdChat.init().")
            throw RuntimeException("SendbirdChat instance hasn't been initialized.")
        }

        // An empty user id reports an invalid-argument error, and no request is made.
        if (userId.isEmpty()) {
            handler.runOnThreadOption { it.onConnected(null, SendbirdInvalidArgumentsException("userId shouldn't be empty.")) }
            return
        }

        sendbirdChatMain().connect(userId, accessToken, apiHost, wsHost) { user, e ->
            handler.runOnThreadOption { it.onConnected(user, e) }
        }
    }

    @JvmStatic
    public fun disconnect(handler: DisconnectHandler?) {
        sendbirdChatMain().disconnect { handler.runOnThreadOption { it.onDisconnected() } }
    }

    @JvmStatic
    public fun addChannelHandler(identifier: String, handler: BaseChannelHandler) {
        Logger.dev("id: $identifier, handler: $handler")
        // Empty identifiers are ignored, so no handler is ever stored under an empty key.
        if (identifier.isEmpty()) return

        sendbirdChatMain().addChannelHandler(identifier, handler)
    }

    @JvmStatic
    public fun removeChannelHandler(identifier: String): BaseChannelHandler? {
        if (identifier.isEmpty()) return null

        return sendbirdChatMain().removeChannelHandler(identifier)
    }

    @JvmStatic
    public fun addUserEventHandler(identifier: String, handler: UserEventHandler) {
        if (identifier.isEmpty()) return

        sendbirdChatMain().currentUserManager.subscribe(identifier, handler)
    }

    @JvmStatic
    public fun removeUserEventHandler(identifier: String): UserEventHandler? {
        if (identifier.isEmpty()) return null

        return sendbirdChatMain().currentUserManager.unsubscribe(identifier)
    }

    @JvmStatic
    public fun addConnectionHandler(identifier: String, handler: ConnectionHandler) {
        Logger.dev("id: $identifier, handler: $handler")
        if (identifier.isEmpty()) return

        sendbirdChatMain().addConnectionHandler(identifier, handler)
    }

    @JvmStatic
    public fun removeConnectionHandler(identifier: String): ConnectionHandler? {
        if (identifier.isEmpty()) return null

        return sendbirdChatMain().removeConnectionHandler(identifier)
    }

    @JvmStatic
    public fun createApplicationUserListQuery(params: ApplicationUserListQueryParams): ApplicationUserListQuery {
        return ApplicationUserListQuery(sendbirdChatMain().context, params.copy())
    }

    @JvmStatic
    public fun createMessageSearchQuery(params: MessageSearchQueryParams): MessageSearchQuery {
        return MessageSearchQuery(sendbirdChatMain().context, sendbirdChatMain().channelManager, params.copy())
    }

    @JvmStatic
    public fun createBannedUserListQuery(params: BannedUserListQueryParams): BannedUserListQuery {
        return BannedUserListQuery(
            sendbirdChatMain().context,
            params.copy(),
        )
    }

    @JvmStatic
    public fun createMutedUserListQuery(params: MutedUserListQueryParams): MutedUserListQuery {
        return MutedUserListQuery(
            sendbirdChatMain().context,
            params.copy(),
        )
    }

    @JvmStatic
    public fun createParticipantListQuery(params: ParticipantListQueryParams): ParticipantListQuery {
        return ParticipantListQuery(
            sendbirdChatMain().context,
            params.copy(),
        )
    }

    @JvmStatic
    public fun createOperatorListQuery(params: OperatorListQueryParams): OperatorListQuery {
        return OperatorListQuery(
            sendbirdChatMain().context,
            params.copy(),
        )
    }

    @JvmStatic
    public fun updateCurrentUserInfo(params: UserUpdateParams, handler: CompletionHandler?) {
        sendbirdChatMain().currentUserManager.updateCurrentUserInfo(params.copy()) { e -> handler.runOnThreadOption { it.onResult(e) } }
    }

    /**
     * Registers a push token generated by Firebase Cloud Messaging (FCM) to the current user.
     * <p>
     * A push notification is a message that pops up on the mobile device of a user. To send push notifications to the end users,
     * the current user is required to register his push token on the server.
     */
    @JvmStatic
    public fun registerPushToken(gcmRegToken: String, handler: PushTokenWithStatusHandler?) {
        registerPushToken(gcmRegToken, false, handler)
    }

    /**
     * Registers a push token generated by Firebase Cloud Messaging (FCM) to the current user.
     */
    @JvmStatic
    public fun registerPushToken(gcmRegToken: String, unique: Boolean, handler: PushTokenWithStatusHandler?) {
        sendbirdChatMain().currentUserManager.registerPushToken(PushTokenType.GCM, gcmRegToken, unique, false, false) { status, e ->
            handler.runOnThreadOption { it.onRegistered(status, e) }
        }
    }

    /**
     * Removes a push token generated by Firebase Cloud Messaging (FCM) from the current user.
     * This will stop all push notifications on the current device.
     */
    @JvmStatic
    public fun unregisterPushTokenAll(handler: CompletionHandler?) {
        sendbirdChatMain().currentUserManager.unregisterAllPushTokens { e -> handler.runOnThreadOption { it.onResult(e) } }
    }

    @JvmStatic
    public fun getMyGroupChannelChangeLogsByToken(token: String?, params: GroupChannelChangeLogsParams, handler: GroupChannelChangeLogsHandler?) {
        val sendbirdChatMain = sendbirdChatMain()
        val mParams = params.copy()
        sendbirdChatMain.channelManager.getMyGroupChannelChangeLogs(
            Either.Left(token), mParams.customTypes, mParams.includeEmpty, mParams.includeFrozen,
        ) { updatedChannels, deletedChannelUrls, hasMore, nextToken, e ->
            handler.runOnThreadOption { it.onResult(updatedChannels, deletedChannelUrls, hasMore, nextToken, e) }
        }
    }

    @JvmStatic
    public fun getMyGroupChannelChangeLogsByTimestamp(timestamp: Long, params: GroupChannelChangeLogsParams, handler: GroupChannelChangeLogsHandler?) {
        // A negative timestamp is rejected. That callback is invoked directly on the calling
        // thread, unlike the runOnThreadOption callbacks elsewhere.
        if (timestamp < 0) {
            handler?.let {
                val e: SendbirdException = SendbirdInvalidArgumentsException("ts[" + timestamp + "] is not a valid value.")
                Logger.w(e.message)
                it.onResult(null, null, false, null, e)
            }
            return
        }

        val sendbirdChatMain = sendbirdChatMain()
        val mParams = params.copy()

        sendbirdChatMain.channelManager.getMyGroupChannelChangeLogs(
            Either.Right(timestamp), mParams.customTypes, mParams.includeEmpty, mParams.includeFrozen,
        ) { updatedChannels, deletedChannelUrls, hasMore, token, e ->
            handler.runOnThreadOption { it.onResult(updatedChannels, deletedChannelUrls, hasMore, token, e) }
        }
    }

    @JvmStatic
    public fun createMessageCollection(params: MessageCollectionCreateParams): MessageCollection {
        return sendbirdChatMain().channelManager.createMessageCollection(params.copy())
    }

    @JvmStatic
    public fun createGroupChannelCollection(params: GroupChannelCollectionCreateParams): GroupChannelCollection {
        return sendbirdChatMain().channelManager.createGroupChannelCollection(params.copy())
    }

    /**
     * Gets all emojis which is available in application.
     *
     * @param handler Callback for receiving the result of getting all emojis.
     * @see EmojiContainer
     * @see Emoji
     */
    @JvmStatic
    public fun getAllEmoji(handler: AllEmojiHandler?) {
        val cmd = GetAllEmojiRequest()
        sendbirdChatMain().requestQueue.send(cmd) { resp ->
            when (resp) {
                is Response.Success -> {
                    handler.runOnThreadOption { it.onResult(EmojiContainer(resp.value), null) }
                }
                is Response.Failure -> {
                    handler.runOnThreadOption { it.onResult(null, resp.e) }
                }
                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Returns the total unread message count of the subscribed channels of the current user.
     */
    @JvmStatic
    public fun getSubscribedTotalUnreadMessageCount(): Int {
        return sendbirdChatMain().currentUserManager.getSubscribedTotalUnreadMessageCount()
    }

    /**
     * Gets Sendbird Chat SDK Version.
     *
     */
    @JvmStatic
    public fun getSdkVersion(): String {
        return "4.4.0"
    }
}
