package id.motions.player.ui.display

import androidx.compose.runtime.DisposableEffectResult

import id.motions.player.core.AudioController

/**
 * Hentikan audio secara eksplisit saat DisposableEffect dilepas.
 */
class AudioStopOnDispose(private val audioController: AudioController) :
    DisposableEffectResult {
    /**
     * Stops audio on every dispose, including a key change that restarts the effect.
     */
    override fun dispose() {
        audioController.stop()
    }
}
