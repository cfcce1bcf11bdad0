package id.motions.player.core

/**
 * The mode the display is in at one moment. The three timed modes carry the prayer's label and the
 * seconds left in that mode.
 */
sealed class ActiveMode {
    data object Main : ActiveMode()

    data class BeforeAdzan(val prayerLabel: String, val remaining: Int) : ActiveMode()

    data class Iqama(val prayerLabel: String, val remaining: Int) : ActiveMode()

    data class PrayerSilent(val prayerLabel: String, val remaining: Int) : ActiveMode()
}
