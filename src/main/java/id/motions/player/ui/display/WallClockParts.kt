package id.motions.player.ui.display

/** A wall-clock timestamp split for display: "HH:mm" and a short date such as "5 Mar 2024". */
data class WallClockParts(val timeStr: String, val dateStr: String)
