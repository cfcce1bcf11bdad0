package id.motions.player.ui.display

import id.motions.player.core.DaySchedule
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.DutyDto

/**
 * Snapshot of every value the TV surface needs to paint a frame, flattened
 * into a single object.
 */
internal data class MainLayoutProps(
    val mosqueName: String,
    val schedule: DaySchedule,
    val nowSecs: Int,
    val logoUrl: String?,
    val assetRepository: AssetRepository?,
    val isFriday: Boolean,
    val fridayKhutbahStart: String?,
    val dutyToday: List<DutyDto>,
    val backgroundUrl: String?,
)
