package com.zenderio.mia.UI.chat

import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.params.ApplicationUserListQueryParams
import com.sendbird.android.user.User
import com.sendbird.android.user.query.ApplicationUserListQuery
import com.sendbird.uikit.SendbirdUIKit
import com.sendbird.uikit.interfaces.CustomUserListQueryHandler
import com.sendbird.uikit.interfaces.OnListResultHandler
import com.sendbird.uikit.interfaces.UserInfo
import com.sendbird.uikit.log.Logger
import com.sendbird.uikit.utils.UserUtils

/**
 * Automatically loading all registered users.
 */
class FullLoadUserListQuery(private val exceptMe: Boolean = true) : CustomUserListQueryHandler {
    private var query: ApplicationUserListQuery? = null

    /**
     * Loads all pages of the user list by Sendbird SDK
     *
     * @param handler Called when all pages of the user list are loaded.
     */
    override fun loadInitial(handler: OnListResultHandler<UserInfo>) {
        val params = ApplicationUserListQueryParams()
        // 100 users per page, so each next call fetches up to 100 before the filters below drop
        // any.
        params.limit = 100
        query = SendbirdChat.createApplicationUserListQuery(params)
        loadAllInitial(emptyList(), handler)
    }

    /**
     * Recurses page by page, appending each page, until hasMore is false, then calls handler once
     * with the whole list; a failed page ends it, handing the error to handler.
     */
    private fun loadAllInitial(
        userList: List<UserInfo>,
        handler: OnListResultHandler<UserInfo>
    ) {
        if (hasMore()) {
            query?.next { users: List<User>?, e: SendbirdException? ->
                val nextUserList = if (users != null) toUserInfoList(users) else emptyList()
                // A failed page is logged and ends the loading with the error.
                if (e != null) {
                    Logger.e(e)
                    handler.onResult(null, e)
                    return@next
                }
                loadAllInitial(userList + nextUserList, handler)
            }
        } else {
            handler.onResult(userList, null)
        }
    }

    /**
     * Loads the next page of user list used by the Sendbird SDK.
     *
     * @param handler Called when the next page of user list is loaded.
     */
    override fun loadMore(handler: OnListResultHandler<UserInfo>) {
        // As in loadInitial, errors here reach handler, and a null page arrives as null, not an
        // empty list.
        query?.next { users: List<User>?, e: SendbirdException? ->
            val userList: List<UserInfo>? = if (users != null) toUserInfoList(users) else null
            if (e != null) {
                Logger.e(e)
            }
            handler.onResult(userList, e)
        }
    }

    /**
     * Whether more user list pages can be loaded.
     *
     * @return If there are more pages to load, it returns true. If all pages are loaded, it returns false
     */
    override fun hasMore(): Boolean {
        // False before loadInitial has created the query.
        return if (query != null) query!!.hasNext else false
    }

    private fun toUserInfoList(userList: List<User>): List<UserInfo> {
        val userInfoList: MutableList<UserInfo> = ArrayList()
        for (user in userList) {
            // Needs the UIKit adapter and its current user to be set, or the !! throws.
            if (exceptMe && SendbirdUIKit.getAdapter()!!.getUserInfo()!!.userId == user.userId) {
                continue
            }
            userInfoList.add(UserUtils.toUserInfo(user))
        }
        val namedUserInfoList: MutableList<UserInfo> = ArrayList()
        for (userInfo in userInfoList) {
            // Users with a null or blank nickname are dropped after the own-user filter.
            if (!userInfo.nickname.isNullOrBlank()) {
                namedUserInfoList.add(userInfo)
            }
        }
        return namedUserInfoList
    }
}
