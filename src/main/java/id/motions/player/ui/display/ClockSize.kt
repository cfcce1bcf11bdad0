/*
 * Each preset pairs a main text size with a smaller seconds size, both in sp.
 */
package id.motions.player.ui.display

/** Ukuran font jam digital. */
enum class ClockSize(val mainSp: Int, val secSp: Int) {
    SMALL(mainSp = 28, secSp = 14),
    MEDIUM(mainSp = 40, secSp = 18),
    MEDIUM_LARGE(mainSp = 72, secSp = 26),
    GIANT(mainSp = 88, secSp = 32),
    HERO(mainSp = 104, secSp = 38),
}
