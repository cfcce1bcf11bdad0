/*
 * Draws a full-screen finance transparency slide, or nothing at all when the summary is null.
 * Layers are stacked in order: the backdrop, a header with the mosque name and an optional period
 * badge, then a weighted content row. That row holds the total balance and this month's income and
 * expense on the left, and fund rows on the right. The fund list is cut to MAX_FUNDS_SHOWN and the
 * rest are counted. The period label comes from formatPeriod and MONTH_ID, and both derived values
 * are remembered against their inputs so they are rebuilt only when those inputs change.
 */
package id.motions.player.ui.display

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.motions.player.core.formatRupiah
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.FinanceSummaryDto
import id.motions.player.data.network.dto.FundSummaryDto
import id.motions.player.ui.theme.LocalTvTheme

/**
 * Transparansi Keuangan & Laporan Dana.
 *
 * Saldo total besar di panel kiri dengan pemasukan/pengeluaran bulan ini;
 * rincian dana di panel kanan.
 *
 * Data dari [FinanceSummaryDto].
 */
private const val MAX_FUNDS_SHOWN = 4

/**
 * These colors are fixed, not taken from the theme. Income is always green, and ExpenseRed is
 * shared by the expense amount and any negative fund balance.
 */
private val IncomeGreen = Color(0xFF4CAF50)
private val ExpenseRed = Color(0xFFEF5350)

/**
 * Index 0 is the first month; formatPeriod subtracts 1 from the numeric month before indexing
 * here.
 */
private val MONTH_ID = arrayOf(
    "Jan", "Feb", "Mar", "Apr", "Mei", "Jun",
    "Jul", "Agu", "Sep", "Okt", "Nov", "Des",
)

/**
 * The header gets its natural height, and the content row takes all the remaining height through
 * weight(1f). Inside that row the two panels split the width 45/55 after the 1dp divider and the
 * 32dp gaps.
 */
@Composable
fun TransactionsDisplay(
    financeSummary: FinanceSummaryDto?,
    mosqueName: String,
    modifier: Modifier = Modifier,
    backgroundUrl: String? = null,
    assetRepository: AssetRepository? = null,
) {
    // A null summary emits no UI, not even the backdrop, so the caller is left with empty space.
    if (financeSummary == null) return
    val theme = LocalTvTheme.current
    val funds = financeSummary.funds
    // The remember key is compared with equals, so the list is re-cut only when the funds change.
    // With six funds, the first four are shown in their given order; nothing is sorted.
    val fundList = remember(funds) { funds.take(MAX_FUNDS_SHOWN) }
    // For example, a period of "YYYY-03" becomes "Mar YYYY", and that work is redone only when the
    // period string changes.
    val periodLabel = remember(financeSummary.period) {
        formatPeriod(financeSummary.period)
    }

    // Children of a Box are drawn in order, so the backdrop must be the first child to sit beneath
    // the text column.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TvBackdrop(backgroundUrl, assetRepository)
        Column(modifier = Modifier.fillMaxSize()) {
            // Header bar full-width
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.secondaryDim)
                    .padding(horizontal = 32.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = "Transparansi Keuangan",
                        color = theme.textPrimary,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = mosqueName,
                        color = theme.textDim,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                    )
                }
                // The label is blank only when the period itself is blank, because formatPeriod
                // otherwise returns either a month label or the input unchanged. An empty period
                // therefore hides the whole badge.
                if (periodLabel.isNotBlank()) {
                    Box(
                        modifier = Modifier
                            .background(
                                theme.secondary,
                                RoundedCornerShape(8.dp),
                            )
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = periodLabel,
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                        )
                    }
                }
            }

            // Content: saldo besar (kiri-tengah) + rincian dana (kanan)
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // === KIRI: Saldo besar ===
                Column(
                    modifier = Modifier
                        .weight(0.45f)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "Saldo Total",
                        color = theme.textDim,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The balance is kept to one line at 48sp, so a very large amount is cut with
                    // an ellipsis rather than wrapping and pushing the income rows down.
                    Text(
                        text = formatRupiah(financeSummary.totalBalance),
                        color = theme.primary,
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(24.dp))
                    HorizontalDivider(thickness = 1.dp, color = theme.secondaryDim)
                    Spacer(Modifier.height(20.dp))
                    // SpaceBetween pins the label to the left edge and the amount to the right
                    // edge of the panel.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Pemasukan",
                            color = theme.textDim,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                        )
                        // The color does not depend on the sign of the amount; income is green
                        // even when it is zero.
                        Text(
                            text = formatRupiah(financeSummary.incomeThisMonth),
                            color = IncomeGreen,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Pengeluaran",
                            color = theme.textDim,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                        )
                        // Expense is always red, unlike fund balances, which turn red only when
                        // they are negative.
                        Text(
                            text = formatRupiah(financeSummary.expenseThisMonth),
                            color = ExpenseRed,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                // Garis pemisah vertikal antara dua panel
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxSize()
                        .background(theme.secondaryDim),
                )

                // === KANAN: Rincian dana ===
                Column(
                    modifier = Modifier
                        .weight(0.55f)
                        .fillMaxSize(),
                ) {
                    Text(
                        text = "Rincian Dana",
                        color = theme.textDim,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    // Each row is followed by a spacer, including the last, so any overflow note
                    // sits 8dp plus its own 4dp top padding below the final row.
                    fundList.forEach { fund ->
                        FundRow(fund)
                        Spacer(Modifier.height(8.dp))
                    }
                    // The check uses the full list, not fundList. With seven funds, four rows are
                    // shown and then "+3 dana lainnya"; with four or fewer funds, no note appears.
                    if (financeSummary.funds.size > MAX_FUNDS_SHOWN) {
                        Text(
                            text = "+${financeSummary.funds.size - MAX_FUNDS_SHOWN} dana lainnya",
                            color = theme.textFaint,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun FundRow(fund: FundSummaryDto) {
    // The theme is read again here, so fund rows follow the same LocalTvTheme as the parent.
    val theme = LocalTvTheme.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                theme.glassBgColor,
                RoundedCornerShape(10.dp),
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name whatever width is left after the balance is measured, so a
        // long name is cut with an ellipsis while the amount stays whole.
        Text(
            text = fund.name,
            color = theme.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Zero counts as non-negative and uses the primary text color; only a balance below zero
        // switches to ExpenseRed.
        Text(
            text = formatRupiah(fund.balance),
            color = if (fund.balance >= 0) theme.textPrimary else ExpenseRed,
            fontSize = 19.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * For input "YYYY-03", split gives ["YYYY", "03"], the month index is 2, and the result is "Mar
 * YYYY". Parts after the second are ignored, and the year part is used exactly as given.
 */
private fun formatPeriod(period: String): String {
    // Format: "YYYY-MM" → "<bulan> YYYY"; selain itu dikembalikan apa adanya
    val parts = period.split("-")
    // A string without a hyphen, including the empty string (split gives one part), is returned
    // unchanged.
    if (parts.size < 2) return period
    // A month that is not a number becomes 0, which gives index -1. This lands in getOrElse's
    // fallback just like an out-of-range month such as 13 (index 12).
    val month = (parts[1].toIntOrNull() ?: 0) - 1
    val year = parts[0]
    // Any index outside 0 to 11 yields an empty name instead of throwing.
    val monthName = MONTH_ID.getOrElse(month) { "" }
    // An unusable month falls back to the raw period string, so the badge still shows something
    // whenever the input was not blank.
    return if (monthName.isNotBlank()) "$monthName $year" else period
}
