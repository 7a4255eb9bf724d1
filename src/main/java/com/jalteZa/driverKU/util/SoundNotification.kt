package com.jalteZa.driverKU.util

import android.content.Context
import android.media.MediaPlayer

import com.jalteZa.driverKU.R

object SoundNotification {
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Must be called before StartSound. Each call releases the previous player and creates a new
     * looping one, and the sound plays until StopSound.
     */
    fun setContext(context: Context) {
        if (::mediaPlayer.isInitialized) mediaPlayer.release()
        mediaPlayer = MediaPlayer.create(context, R.raw.notification).apply {
            isLooping = true
        }
    }

    fun StartSound() {
        mediaPlayer.start()
    }

    fun StopSound() {
        try {
            // stop() throws if the player is in the wrong state; that case is logged and ignored.
            mediaPlayer.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
