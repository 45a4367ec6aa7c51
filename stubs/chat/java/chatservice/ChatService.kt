// Stand-in for the chat service (the chat SDK's server), which can't be reached here: a small working
// replacement that runs in the app's own process, written from the app's calls. It keeps the users who
// connected, the group channels with their members (each with who invited them) and messages, every
// member's unread count and every user's push tokens. It starts with the sample data of stubs/chat/data.json
// (read relative to the working directory, the project's directory for the start command and the tests).
package chatservice

import com.google.gson.JsonParser
import java.io.File

object ChatService {
    class User(val id: String) {
        var nickname = ""
        var profileUrl = ""
        val pushTokens = linkedSetOf<String>()
    }

    /** A channel member; inviterId is null for the member who created the channel. */
    class Member(val userId: String, val inviterId: String?) {
        var unreadCount = 0
    }

    class Message(val senderId: String, val text: String)

    class Channel(val url: String, val createdBy: String) {
        val members = linkedMapOf<String, Member>()
        val messages = mutableListOf<Message>()
    }

    /** Told the new total whenever a user's unread count changes. */
    fun interface Listener {
        fun onUnreadCountChanged(userId: String, total: Int)
    }

    @JvmField val users = linkedMapOf<String, User>()
    @JvmField val channels = linkedMapOf<String, Channel>()
    @JvmField val listeners = mutableListOf<Listener>()
    /** Set by a test: the user list's pages fail, as while the network is down. */
    @JvmField @Volatile var userListDown = false

    init {
        val data = JsonParser.parseString(File("stubs/chat/data.json").readText()).asJsonObject
        data["users"].asJsonArray.map { it.asJsonObject }.forEach {
            connect(it["id"].asString)
            updateUser(it["id"].asString, it["nickname"].asString, "")
        }
        data["channels"].asJsonArray.map { it.asJsonObject }.forEach { c ->
            val url = createChannel(c["created_by"].asString, c["members"].asJsonArray.map { it.asString }).url
            c["messages"].asJsonArray.map { it.asJsonObject }.forEach { sendMessage(url, it["sender"].asString, it["text"].asString) }
        }
    }

    /** A user is known to the service from the first time they connect. */
    @JvmStatic
    @Synchronized
    fun connect(userId: String): User = users.getOrPut(userId) { User(userId) }

    @JvmStatic
    @Synchronized
    fun updateUser(userId: String, nickname: String?, profileUrl: String?) {
        val user = users.getValue(userId)
        nickname?.let { user.nickname = it }
        profileUrl?.let { user.profileUrl = it }
    }

    /** The creator becomes the first member, and invites the other users. */
    @JvmStatic
    @Synchronized
    fun createChannel(creatorId: String, userIds: List<String>): Channel {
        val channel = Channel("channel_${channels.size + 1}", creatorId)
        channels[channel.url] = channel
        channel.members[creatorId] = Member(creatorId, null)
        invite(channel.url, creatorId, userIds)
        return channel
    }

    /** Invited users join at once; users unknown to the service or already members are skipped. */
    @JvmStatic
    @Synchronized
    fun invite(channelUrl: String, inviterId: String, userIds: List<String>) {
        val channel = channels.getValue(channelUrl)
        userIds.filter { it in users && it !in channel.members }.forEach {
            channel.members[it] = Member(it, inviterId)
        }
    }

    @JvmStatic
    @Synchronized
    fun channelsOf(userId: String): List<Channel> = channels.values.filter { userId in it.members }

    /** Every member but the sender gets one more unread message. */
    @JvmStatic
    @Synchronized
    fun sendMessage(channelUrl: String, senderId: String, text: String) {
        val channel = channels.getValue(channelUrl)
        channel.messages += Message(senderId, text)
        channel.members.values.filter { it.userId != senderId }.forEach {
            it.unreadCount++
            notifyUnreadCount(it.userId)
        }
    }

    @JvmStatic
    @Synchronized
    fun markAsRead(channelUrl: String, userId: String) {
        val member = channels.getValue(channelUrl).members.getValue(userId)
        if (member.unreadCount == 0) return
        member.unreadCount = 0
        notifyUnreadCount(userId)
    }

    @JvmStatic
    @Synchronized
    fun unreadCount(userId: String): Int = channelsOf(userId).sumOf { it.members.getValue(userId).unreadCount }

    /** A unique token replaces the user's other tokens. */
    @JvmStatic
    @Synchronized
    fun registerPushToken(userId: String, token: String, unique: Boolean) {
        val tokens = users.getValue(userId).pushTokens
        if (unique) tokens.clear()
        tokens += token
    }

    @JvmStatic
    @Synchronized
    fun unregisterAllPushTokens(userId: String) {
        users.getValue(userId).pushTokens.clear()
    }

    private fun notifyUnreadCount(userId: String) {
        val total = unreadCount(userId)
        listeners.forEach { it.onUnreadCountChanged(userId, total) }
    }
}
