package id.motions.player.ui.display

/** One row in the bottom prayer strip. */
internal data class StripRow(
    val key: String,
    val label: String,
    val time: String,
    val iqamah: String?,
    val arabic: String,
)
