// Stand-in for the chat SDK, which is not served here, written from the app's calls: internal handlers
// of the chat SDK (com.sendbird.android.internal.handler). The calls are those of the tree's
// SendbirdChat.kt and MessageCollection.kt.
package com.sendbird.android.internal.handler

import android.database.sqlite.SQLiteDatabase

internal interface DBInitHandler {
    fun onCreate(db: SQLiteDatabase)
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    fun onOpened(db: SQLiteDatabase)
    fun onStarted()
    fun onCompleted()
}

internal interface TokenDataSource {
    fun getToken(): String?
    fun getDefaultTimestamp(): Long?
    fun invalidateToken()
}
