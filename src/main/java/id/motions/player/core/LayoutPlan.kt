package id.motions.player.core

/**
 * Urutan entry rotasi per-section untuk track aktif.
 */
data class LayoutPlan(
    val entries: List<RotationEntry>,
) {
    /**
     * True kalau plan punya paling banyak 1 entry dan semuanya MAIN.
     */
    val isSingleMain: Boolean
        get() = entries.size <= 1 && entries.all { it.section == DisplaySection.MAIN }

    /** Total durasi rotasi. */
    val cycleDurationSecs: Int
        get() = entries.sumOf { it.durationSecs }
}
