/*
 * Tracks an app session while activities are visible. activityStart pushes ids onto a stack and,
 * on the first one while logged in, starts a session with a fresh UUID and a start time in epoch
 * seconds. Starting a session schedules one timer run on the main looper 60 seconds later. That
 * run uploads the session through Network.API.updateSession and, if no activities remain, kills
 * it. activityStop removes the latest matching id, and both hooks forward to Countly unless
 * forceLogToSystem is set.
 */
package com.zenderio.mia.Application

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Net.Network
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.Utils.StackTraceHelper
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationConstants
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import java.util.UUID
import ly.count.android.sdk.Countly
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SessionManager {
    var sessionID: String = ""
        private set
    private var sessionTime: Long = 0
    private val activityStack = ArrayList<String>()
    /**
     * Created on first use; if building the main-looper Handler throws, it stays null and every
     * later timer call becomes a no-op through the safe call.
     */
    private val handler by lazy {
        var h: Handler?
        try {
            LogUtil.log(SessionManager::class.java.simpleName, "Init - activityStack count: ${activityStack.size}")
            h = Handler(Looper.getMainLooper())
        } catch (t: Exception) {
            LogUtil.log(SessionManager::class.java.simpleName, "HANDLER create ERROR - activityStack count: ${activityStack.size}", t)
            h = null
        }
        h
    }

    fun newSession() {
        val uuid = UUID.randomUUID().toString()
        // Removing the dashes turns the 36-character UUID string into 32 hex characters.
        sessionID = uuid.replace("-", "")
        sessionTime = System.currentTimeMillis() / 1000
        LogUtil.log(SessionManager::class.java.simpleName, "*${StackTraceHelper.getInvokingMethodName()}* New Session $sessionID")
        runTimer()
    }

    fun killSession() {
        LogUtil.log(SessionManager::class.java.simpleName, "*${StackTraceHelper.getInvokingMethodName()}* Killing session $sessionID")
        sessionID = ""
        sessionTime = 0
        // Cancels any pending timer run so a killed session is not uploaded afterwards.
        handler?.removeCallbacks(timer)
    }

    private fun uploadSession() {
        // Skips the upload when there is no session; a logged-out user also ends the session here,
        // so no stale id lingers.
        if (!isSessionValid()) return
        if (!config.isLoggedIn) {
            killSession()
            return
        }
        LogUtil.log(SessionManager::class.java.simpleName, "Uploading session $sessionID")
        Network.API.updateSession().enqueue(object : Callback<BackendResponse<EmptyModel>> {
            override fun onFailure(call: Call<BackendResponse<EmptyModel>>, t: Throwable) {
                LogUtil.log(SessionManager::class.java.simpleName, "Session upload FAILED")
            }

            override fun onResponse(call: Call<BackendResponse<EmptyModel>>, response: Response<BackendResponse<EmptyModel>>) {
                LogUtil.log(SessionManager::class.java.simpleName, "Session uploaded")
            }
        })
    }

    /**
     * Gets session duration in seconds; durations of ten days or more are reported as 0.
     */
    fun getSessionDuration(): Long {
        var delta = (System.currentTimeMillis() / 1000) - sessionTime
        // The limit is 24*60*60*10 = 864000 seconds; for example, with sessionTime 0 after
        // killSession, delta is the whole epoch time and is clamped to 0.
        if (delta >= 24 * 60 * 60 * 10) {
            delta = 0
        }
        LogUtil.log(SessionManager::class.java.simpleName, "Duration request $delta")
        return delta
    }

    fun isSessionValid(): Boolean {
        return sessionID.valid() && sessionTime > 0
    }

    fun runTimer() {
        LogUtil.log(SessionManager::class.java.simpleName, "*${StackTraceHelper.getInvokingMethodName()}* Starting timer")
        // Removing first keeps at most one pending run, so repeated calls restart the 60000 ms
        // countdown instead of stacking uploads.
        handler?.removeCallbacks(timer)
        handler?.postDelayed(timer, 60000)
    }

    /**
     * Runs once per schedule and does not repost itself.
     */
    private val timer = Runnable {
        if (activityStack.size == 0) {
            // The upload must come before the kill, because uploadSession returns early once the
            // session is invalid.
            uploadSession()
            killSession()
        } else {
            uploadSession()
        }
    }

    fun activityStart(activity: Activity, id: String) {
        activityStack.add(id)
        LogUtil.log(SessionManager::class.java.simpleName, "Activity start $id")

        // Only the step from zero to one activity starts a session, so moving between activities
        // keeps the same id.
        if (activityStack.size == 1 && config.isLoggedIn) {
            newSession()
        }

        if (!applicationConstants.forceLogToSystem) {
            Countly.sharedInstance().onStart(activity)
        }
    }

    fun activityStop(id: String) {
        LogUtil.log(SessionManager::class.java.simpleName, "Activity stop $id")
        // Scans backward from the end, so the latest entry with this id is removed when there are
        // duplicates; an unknown id leaves the stack unchanged.
        val listIterator = activityStack.listIterator(activityStack.size)
        var lastIndex = -1
        while (listIterator.hasPrevious()) {
            if (listIterator.previous() == id) {
                // After previous() returns the match, nextIndex() equals that element's index.
                lastIndex = listIterator.nextIndex()
                break
            }
        }

        if (lastIndex > -1 && lastIndex < activityStack.size) {
            activityStack.removeAt(lastIndex)
        }

        if (!applicationConstants.forceLogToSystem) {
            Countly.sharedInstance().onStop()
        }
    }
}
