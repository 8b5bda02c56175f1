/*
 * Plays a raw sound once and releases the player when it completes; if creation fails, nothing
 * plays.
 */
package com.brarato.modules.message.utils

import android.content.Context
import android.media.MediaPlayer
import androidx.annotation.RawRes

object MediaPlayerRawUtils {

    /** Plays a raw sound once. */
    fun start(context: Context, @RawRes rawRes: Int) {
        MediaPlayer.create(context, rawRes)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }
}
