/*
 * Carries a finance summary decoded by kotlinx.serialization: Long amounts, period text and
 * per-fund summaries, with snake_case JSON keys mapped through @SerialName.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so an absent JSON key decodes to zero, an empty string or an empty
 * list.
 */
@Serializable
data class FinanceSummaryDto(
    @SerialName("total_balance")      val totalBalance: Long          = 0L,
    @SerialName("income_this_month")  val incomeThisMonth: Long       = 0L,
    @SerialName("expense_this_month") val expenseThisMonth: Long      = 0L,
    val period: String                                                = "",
    val funds: List<FundSummaryDto>                                   = emptyList(),
    @SerialName("updated_at")         val updatedAt: String           = ""
)
