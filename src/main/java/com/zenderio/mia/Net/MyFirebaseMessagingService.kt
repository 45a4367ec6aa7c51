/*
 * Handles Firebase Cloud Messaging events: a new token is stored in the app config and registered
 * for chat pushes, and data messages carrying a sendbird JSON payload become a system notification
 * that opens MainActivity on that chat. onMessageReceived parses the payload into a title, a text
 * and a channel URL. sendNotification then builds the notification and, on Oreo and later, makes
 * sure an Android notification channel keyed by the chat's channel URL exists. The companion
 * functions turn Firebase auto-init on or off, and switching it off also deletes the current
 * token.
 */
package com.zenderio.mia.Net

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.R
import com.zenderio.mia.UI.Activity.MainActivity
import com.zenderio.mia.Utils.ChatUtils
import com.zenderio.mia.Utils.LogUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        fun enablePushes() {
            LogUtil.log("PUSH_NOTIFICATIONS", "enabling pushes")

            // With auto-init on, Firebase can fetch a token, which then arrives in onNewToken.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
        }

        fun disablePushes() {
            LogUtil.log("PUSH_NOTIFICATIONS", "disabling pushes")

            FirebaseMessaging.getInstance().isAutoInitEnabled = false

            // Deleting the token invalidates it, so messages addressed to the old token no longer
            // reach this install.
            FirebaseMessaging.getInstance().deleteToken()
        }
    }

    override fun onNewToken(token: String) {
        LogUtil.log("PUSH_NOTIFICATIONS", "got token from firebase")
        AppClass.config.chatPushToken = token

        //Register push token for chat pushes
        ChatUtils.registerPushToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        LogUtil.log("PUSH_NOTIFICATIONS", "got message from firebase")

        try {
            // Messages without a sendbird key are ignored and show nothing.
            if (message.data.containsKey("sendbird")) {//SEND BIRD PUSH NOTIFICATION
                val sendbirdData = message.data["sendbird"]

                val sendBirdJson = sendbirdData?.let { JSONObject(it) }
                // org.json's get throws JSONException when the key is missing, unlike opt. A
                // payload without channel, push_title or message therefore ends in the catch below
                // and shows nothing. The same holds for the sender's name when the channel name is
                // absent or blank.
                val channelJson = (sendBirdJson?.get("channel") as? JSONObject)
                val sender = sendBirdJson?.opt("sender") as? JSONObject
                val channelUrl = channelJson?.opt("channel_url") as? String
                // Title chain: push_title if present, else the channel name unless it is blank,
                // else the sender's name. Example: channel name "" and sender name "Support" give
                // senderPushTitle "Support", which also names the notification channel.
                val senderPushTitle = (channelJson?.opt("name") as? String)?.let { s ->
                    if (s.isBlank()) null else s
                } ?: sender?.get("name") as? String

                val pushNotificationTitle = sendBirdJson?.get("push_title") as? String
                val pushNotificationMessage = sendBirdJson?.get("message") as? String

                // The small icon follows the company id in the loaded settings. With no settings
                // or no id the value stays null, and the default notification icon is used.
                val launcherIconRes = AppClass.settingsData?.company?.ID?.let { Enums.CompanyLauncherData.fromId(it).notificationIconRes}

                sendNotification(pushNotificationTitle ?: senderPushTitle, pushNotificationMessage, channelUrl, senderPushTitle, launcherIconRes)
            }
        } catch (j: JSONException) {
            j.printStackTrace()
        }
    }

    private fun sendNotification(title: String?, messageBody: String?, channelURL: String?, notificationChannelName: String?, launcherIconRes: Int?) {
        // Without a channel URL there is no chat to open and no channel id, so nothing is shown.
        channelURL?: return

        val intent = Intent(AppClass.appContext, MainActivity::class.java)
        intent.putExtra("pushNotification", true)
        intent.putExtra("sendbird_channel", channelURL)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The channel URL's hash as request code keeps one pending intent, with its own extras, per
        // chat; FLAG_ONE_SHOT; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(AppClass.appContext, channelURL.hashCode() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The channel URL doubles as the notification channel id, so each chat gets its own
        // Android channel.
        val notificationBuilder = NotificationCompat.Builder(AppClass.appContext, channelURL)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setSmallIcon(launcherIconRes ?: R.drawable.mia_default_notification_icon)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = AppClass.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Create notification channel if device is running android Oreo+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannelNameToUse = notificationChannelName?.takeIf { it.isNotBlank() } ?: AppClass.appContext.getString(R.string.app_name)
            registerNotificationChannel(channelURL, notificationChannelNameToUse, notificationManager)
        }

        // Each message gets a random id from 10 to 10009, so a new notification usually appears
        // beside earlier ones rather than replacing them.
        notificationManager.notify(Random().nextInt(10000) + 10 /* ID of notification */, notificationBuilder.build())
    }


    @TargetApi(Build.VERSION_CODES.O)
    private fun registerNotificationChannel(channelURL:String, notificationChannelName:String, notificationManager: NotificationManager?) {
        // An existing channel is left unchanged, so the name set by a chat's first notification
        // stays.
        if (notificationManager?.getNotificationChannel(channelURL) == null) {
            val notificationChannel = NotificationChannel(channelURL, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager?.createNotificationChannel(notificationChannel)
        }
    }
}
