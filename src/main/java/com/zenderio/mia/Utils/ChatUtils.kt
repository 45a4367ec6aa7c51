package com.zenderio.mia.Utils

import android.app.Activity
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Net.MyFirebaseMessagingService
import com.zenderio.mia.UI.chat.CustomFragmentFactory
import com.zenderio.mia.UI.chat.FullLoadUserListQuery
import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.InitResultHandler
import com.sendbird.android.handler.UserEventHandler
import com.sendbird.android.params.InitParams
import com.sendbird.android.user.User
import com.sendbird.uikit.SendbirdUIKit
import com.sendbird.uikit.activities.ChannelListActivity
import com.sendbird.uikit.adapter.SendbirdUIKitAdapter
import com.sendbird.uikit.interfaces.UserInfo

object ChatUtils {

  private val chatInitResultHandler = object : InitResultHandler {
    override fun onMigrationStarted() {

    }

    override fun onInitSucceed() {

    }

    override fun onInitFailed(e: SendbirdException) {

    }
  }

  /**
   * Chat needs both a configured app id and a user allowed to comment.
   */
  fun isChatAndUserReady(): Boolean =
      isChatFeatureAvailable() && AppClass.canComment

  /**
   * The CHAT feature's config holds the app id. A null or blank value means chat is off.
   */
  fun isChatFeatureAvailable(): Boolean = !AppClass
      .settingsData
      ?.getFeature(Enums.ModuleFeaturesType.CHAT)
      ?.config
      .isNullOrBlank()

  /**
   * Sets up UIKit styling, fragments, user query and mentions, then initialises it. The result
   * goes to handler, which is a no-op by default.
   */
  fun initChatIfAvailable(
      handler: InitResultHandler = chatInitResultHandler
  ) {
    if (isChatAndUserReady()) {
      SendbirdUIKit.setDefaultThemeMode(SendbirdUIKit.ThemeMode.Light)
      SendbirdUIKit.setUIKitFragmentFactory(CustomFragmentFactory())
      SendbirdUIKit.setCustomUserListQueryHandler(FullLoadUserListQuery())
      SendbirdUIKit.setUseUserMention(true)
      SendbirdUIKit.init(object : SendbirdUIKitAdapter {
        override fun getInitResultHandler(): InitResultHandler {
          return handler
        }

        override fun getAppId(): String {
          // The !! cannot fail here, because isChatAndUserReady already required a non-blank
          // config.
          return AppClass.settingsData?.getFeature(Enums.ModuleFeaturesType.CHAT)?.config!!
        }

        override fun getAccessToken(): String {
          return ""
        }

        override fun getUserInfo(): UserInfo {
          return object : UserInfo {
            override fun getUserId(): String {
              // This assumes a logged-in profile with an ID, and throws otherwise.
              return AppClass.userProfile!!.ID!!
            }

            override fun getNickname(): String {
              return AppClass.userProfile?.name ?: ""
            }

            override fun getProfileUrl(): String {
              return AppClass.userProfile?.image?.thumbUri ?: ""
            }
          }
        }
      }, AppClass.appContext)
    }
  }

  /**
   * Calls listener once with the current total after connecting, then again on every change.
   */
  fun unreadMessageCount(listener: (Int) -> Unit) {
    if (isChatAndUserReady()) {
      val appKey = AppClass
        .settingsData?.getFeature(Enums.ModuleFeaturesType.CHAT)?.config!!
      SendbirdChat.init(
          InitParams(
              appKey,
              AppClass.appContext,
              true
          ),
          object : InitResultHandler {
            override fun onMigrationStarted() {

            }

            override fun onInitSucceed() {
              SendbirdChat.connect(AppClass.userProfile!!.ID!!
              ) { _, e ->
                // A failed connect registers nothing and reports no count.
                if (e != null) return@connect
                registerForPush()
                listener(SendbirdChat.getSubscribedTotalUnreadMessageCount())
                // Removing the handler before adding it keeps repeated calls from stacking
                // handlers under the same key.
                SendbirdChat.removeUserEventHandler("user_event")
                SendbirdChat.addUserEventHandler("user_event", object : UserEventHandler() {
                  override fun onFriendsDiscovered(users: List<User>) {

                  }

                  override fun onTotalUnreadMessageCountChanged(
                      count: Int, totalCountByCustomType: Map<String, Int>
                  ) {
                    listener(count)
                  }
                })
              }
            }

            override fun onInitFailed(e: SendbirdException) {

            }

          }
      )
    }
  }

  fun registerForPush() {
    MyFirebaseMessagingService.enablePushes()
    // Without a stored token only the service side is enabled. The token is registered later, when
    // it arrives.
    val token = AppClass.config.chatPushToken ?: return
    registerPushToken(token)
  }

  fun registerPushToken(token: String) {
    // Before SendbirdChat.init the SDK throws; registerForPush registers the stored token once connected.
    if (isChatAndUserReady() && SendbirdChat.isInitialized) {
      SendbirdChat.registerPushToken(token) { _, _ -> }
    }
  }

  /**
   * Chat opens only after UIKit init succeeds. If chat exists but the profile can't comment, the
   * user is asked to complete it instead.
   */
  fun tryOpenChat(activity: Activity, channel: String?) {
    if (isChatAndUserReady()) {
      initChatIfAvailable(object : InitResultHandler {
        override fun onMigrationStarted() {

        }

        override fun onInitSucceed() {
          openChat(activity, channel)
        }

        override fun onInitFailed(e: SendbirdException) {

        }
      })
    } else if (isChatFeatureAvailable() && !AppClass.canComment) {
      AlertDialogs.showIncompleteProfileDialog(activity)
    }
  }

  internal fun openChat(context: Activity, channelUrl: String?) {
    if (isChatAndUserReady()) {
      // With no channel the list opens; otherwise it redirects into that channel.
      context.startActivity(
          if (channelUrl.isNullOrBlank()) ChannelListActivity.newIntent(context)
          else ChannelListActivity.newRedirectToChannelIntent(context, channelUrl)
      )
    }
  }

  /**
   * Drops the unread-count handler, disconnects UIKit and unregisters every push token for this
   * user.
   */
  fun disconnect() {
    if (isChatAndUserReady()) {
      SendbirdChat.removeUserEventHandler("user_event")
      // Tokens are unregistered while still connected; the service refuses it afterwards.
      SendbirdChat.unregisterPushTokenAll(null)
      SendbirdUIKit.disconnect(null)
    }
  }
}
