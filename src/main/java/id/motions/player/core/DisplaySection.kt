/*
 * Names the eight content sections the display can switch between.
 */
package id.motions.player.core

enum class DisplaySection {
    MAIN,
    GALLERY,
    LECTURES,
    TRANSACTIONS,
    VIDEO,
    CAMPAIGN,
    ANNOUNCEMENTS,
    EVENTS
}
