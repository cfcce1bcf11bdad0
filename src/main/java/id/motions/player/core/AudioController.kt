package id.motions.player.core

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log

/**
 * Plays the display's sounds. The app ships no audio files, so the pre-adzan alert and the adzan
 * moment are tones at the settings' volume (0-100).
 */
class AudioController(private val context: Context) {

    private var tone: ToneGenerator? = null

    fun execute(action: AudioAction, volume: Int) {
        when (action) {
            AudioAction.NONE -> Unit
            AudioAction.STOP -> stop()
            AudioAction.PLAY_PRE_ADZAN -> play(volume, ToneGenerator.TONE_PROP_BEEP2, PRE_ADZAN_MS)
            AudioAction.PLAY_ADZAN -> play(volume, ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, ADZAN_MS)
        }
    }

    fun stop() {
        tone?.stopTone()
    }

    fun release() {
        tone?.release()
        tone = null
    }

    private fun play(volume: Int, toneType: Int, durationMs: Int) {
        release()
        try {
            tone = ToneGenerator(AudioManager.STREAM_ALARM, volume.coerceIn(0, ToneGenerator.MAX_VOLUME))
                .also { it.startTone(toneType, durationMs) }
        } catch (e: RuntimeException) {
            // ToneGenerator throws when the audio system can't give it a track; the display goes on.
            Log.w(TAG, "Nada tidak dapat diputar (${context.packageName}): ${e.message}")
        }
    }

    private companion object {
        const val TAG = "AudioController"
        const val PRE_ADZAN_MS = 2_000
        const val ADZAN_MS = 5_000
    }
}
