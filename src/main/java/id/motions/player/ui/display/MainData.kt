/*
 * Holds a minute count with an optional next prayer and key.
 */
package id.motions.player.ui.display

import id.motions.player.core.NextPrayer

internal data class MainData(val nowMins: Int, val next: NextPrayer?, val nextKey: String?)
