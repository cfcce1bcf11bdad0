/*
 * Pairs a DisplaySection with how many seconds it is shown.
 */
package id.motions.player.core

data class RotationEntry(val section: DisplaySection, val durationSecs: Int)
