/*
 * Lists four display modes: main, before adzan, iqama and silent prayer.
 */
package id.motions.player.core

enum class DisplayMode {
    MAIN,
    BEFORE_ADZAN,
    IQAMA,
    PRAYER_SILENT
}
