package id.motions.player.core

import kotlin.time.Duration

/**
 * Next prayer: its label, adzan time and the time remaining until it.
 */
data class NextPrayer(val label: String, val adzanTime: Int, val remaining: Duration)
