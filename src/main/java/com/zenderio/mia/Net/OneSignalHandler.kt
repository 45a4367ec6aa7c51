/*
 * Sets up OneSignal push for the app and handles its callbacks. init registers the open and
 * foreground handlers, initialises the SDK with the flavor's app id and turns push on. Foreground
 * notifications update counters in shared app state before they are shown. An opened notification
 * is turned into an ObjectModelPushNotification that is passed to MainActivity.
 */
package com.zenderio.mia.Net

import android.content.Context
import android.content.Intent
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ObjectModelPushNotification
import com.zenderio.mia.UI.Activity.MainActivity
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.Utils.StackTraceHelper
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import org.json.JSONObject

object OneSignalHandler {
    fun disable() {
        OneSignal.disablePush(true)
    }

    /**
     * Push is enabled again here, which undoes disable(). The result is the OneSignal user id, or
     * null when the device state or the id is not yet available.
     */
    fun init(context: Context): String? {
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)
        OneSignal.setLocationShared(false)
        OneSignal.setNotificationOpenedHandler(::notificationOpened)
        OneSignal.setNotificationWillShowInForegroundHandler(::handleForegroundNotification)
        OneSignal.initWithContext(context)
        OneSignal.setAppId(getAppId())
        OneSignal.disablePush(false)
        return OneSignal.getDeviceState()?.userId
    }

    /**
     * Each foreground notification bumps the stored count and zeroes the counts timestamp, so
     * counts are refetched; then it is shown.
     */
    private fun handleForegroundNotification(notificationReceivedEvent: OSNotificationReceivedEvent?) {
        // Without settings data the count is left unchanged, but the timestamp is still zeroed.
        AppClass.settingsData?.let{ it.notificationCount++ }
        config.countsTimestamp = 0
        LogUtil.log("PUSH_NOTIFICATIONS_RECEIVED", notificationReceivedEvent?.toJSONObject()?.toString(4) ?: "")
        // Completing the event with its notification lets OneSignal show it, and a null event is
        // ignored.
        notificationReceivedEvent?.complete(notificationReceivedEvent.notification)
    }

    fun sendTags(context: Context, tags: JSONObject) {
        // The current tags are fetched only so they can be logged. Sending is separate from that
        // fetch and is skipped for an empty object.
        OneSignal.getTags(::onTagsReceived)
        if (tags.length() > 0) {
            OneSignal.sendTags(tags)
        }
    }

    private fun onTagsReceived(receivedTags: JSONObject) {
        LogUtil.log("TAGS", receivedTags.toString())
    }

    /** Placeholder ids, in the UUID form that OneSignal requires of an app id. */
    private fun getAppId(): String {
        // Any other flavor throws, so init fails before push is enabled.
        return when {
            ConfigurationManager.isMia() -> "00000000-0000-4000-8000-000000000001"
            ConfigurationManager.isVia() -> "00000000-0000-4000-8000-000000000002"
            ConfigurationManager.isDM() -> "00000000-0000-4000-8000-000000000003"
            else -> throw IllegalArgumentException("Unknown app flavor")
        }
    }

    fun notificationOpened(result: OSNotificationOpenedResult?) {
        val notification = result?.notification
        val data = notification?.additionalData

        // getString throws when a key is missing, so each key is read on its own and a missing key
        // becomes null without affecting the others.
        val notificationID = try {
            data?.getString("id")
        } catch (e: Exception) {
            null
        }
        val notifiableId = try {
            data?.getString("notifiable_id")
        } catch (e: Exception) {
            null
        }
        val notificationType = try {
            data?.getString("notifiable_type")
        } catch (e: Exception) {
            null
        }
        // notifiable_type is mapped to a push type and then to a module type, which is stored on
        // the notification model.
        val pushNotificationType = Enums.PushNotificationType.getTypeForValue(notificationType)
        val moduleType = Enums.ModuleFeaturesType.fromNotification(pushNotificationType)
        LogUtil.log(StackTraceHelper.getCurrentMethodName(), "type: $pushNotificationType - id: $notificationID")

        val objectModelPushNotification = ObjectModelPushNotification()
        objectModelPushNotification.ID = notifiableId
        objectModelPushNotification.notificationID = notificationID
        objectModelPushNotification.moduleType = moduleType

        val intent = Intent(applicationContext, MainActivity::class.java)

        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("pushNotification", objectModelPushNotification)


        applicationContext.startActivity(intent)
    }
}
