/*
 * Callback for a voice file download, receiving the file and an exception, both nullable.
 */
package com.sendbird.uikit.internal.model

import com.sendbird.android.exception.SendbirdException
import java.io.File

interface OnVoiceFileDownloadListener {
    fun onVoiceFileDownloaded(file: File?, exception: SendbirdException?)
}
