package id.motions.player.core

import id.motions.player.data.network.dto.AudioSettingsDto

/** What the display's audio does on a mode change. */
enum class AudioAction { NONE, PLAY_PRE_ADZAN, PLAY_ADZAN, STOP }

/**
 * Decides the sound for a change of [ActiveMode]. Only entering a mode of another kind counts: the
 * same mode with fewer seconds left gives [AudioAction.NONE].
 */
object AudioPlanner {

    fun plan(prevMode: ActiveMode?, mode: ActiveMode, audioSettings: AudioSettingsDto): AudioAction {
        if (prevMode != null && prevMode::class == mode::class) return AudioAction.NONE
        return when (mode) {
            is ActiveMode.BeforeAdzan ->
                if (audioSettings.preAdzan.isNullOrBlank()) AudioAction.NONE else AudioAction.PLAY_PRE_ADZAN
            // Iqama begins at the adzan moment.
            is ActiveMode.Iqama ->
                if (audioSettings.adzanMuted) AudioAction.NONE else AudioAction.PLAY_ADZAN
            is ActiveMode.PrayerSilent, ActiveMode.Main -> AudioAction.STOP
        }
    }
}
