/*
 * Shows a full-screen slideshow of donation campaigns over a backdrop. CampaignDisplay holds the
 * current slide index in Compose state and advances it on a timer. CampaignCard draws one
 * campaign: its cover, progress bar, collected and target amounts, percent, supporters and
 * deadline. The index is keyed on the campaign list, so a different list restarts both the index
 * and the timer at the first slide. The header counter and the Crossfade read that same index, and
 * nothing is drawn when the list is empty.
 */
package id.motions.player.ui.display

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.motions.player.core.formatRupiah
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.CampaignDto
import id.motions.player.ui.theme.LocalTvTheme
import kotlinx.coroutines.delay

/**
 * Seconds each campaign stays on screen before the timer moves on; it is multiplied by 1,000 for
 * delay, so 8 gives 8,000 ms.
 */
private const val CAMPAIGN_SLIDE_SECS = 8L

@Composable
fun CampaignDisplay(
    campaigns: List<CampaignDto>,
    mosqueName: String,
    modifier: Modifier = Modifier,
    assetRepository: AssetRepository? = null,
    backgroundUrl: String? = null
) {
    // Returning early means the modulo in the timer never runs with a size of zero, and no
    // backdrop or header is drawn for an empty list.
    if (campaigns.isEmpty()) return

    val t = LocalTvTheme.current
    // Keyed on the list, so passing a list that differs from the previous one resets the slide to
    // 0 instead of keeping an index that may no longer fit.
    var currentIndex by remember(campaigns) { mutableIntStateOf(0) }

    // With a single campaign no timer is started and the index stays at 0, so the card never
    // crossfades.
    if (campaigns.size > 1) {
        // Keyed on the same list as the index, so a changed list cancels the old loop and starts a
        // fresh one. The loop is also cancelled when this composable leaves the composition, so
        // the endless while does not outlive the screen.
        LaunchedEffect(campaigns) {
            while (true) {
                delay(CAMPAIGN_SLIDE_SECS * 1_000)
                // Wraps to the first slide after the last: with 3 campaigns the index runs 0, 1,
                // 2, 0. The size used is from the list captured at launch, which matches the shown
                // list because a new list relaunches the effect.
                currentIndex = (currentIndex + 1) % campaigns.size
            }
        }
    }

    // TvBackdrop is drawn first inside the Box, so the header and card column paint on top of it.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TvBackdrop(backgroundUrl, assetRepository)

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Header ───────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(t.secondaryDim)
                    .padding(horizontal = 32.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Title and mosque name stack on the left, while SpaceBetween pushes the slide
                // counter to the right edge.
                Column {
                    Text(
                        "Kampanye Donasi",
                        color      = t.textPrimary,
                        fontSize   = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        mosqueName,
                        color      = t.textDim,
                        fontSize   = 16.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
                // The counter is 1-based: index 0 of 4 campaigns reads "1 / 4". It is hidden for a
                // single campaign, matching the timer that is not started then.
                if (campaigns.size > 1) {
                    Text(
                        "${currentIndex + 1} / ${campaigns.size}",
                        color      = t.textDim,
                        fontSize   = 16.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }

            // ── Cover + Progress (crossfade) ───────────────────────────────────
            Crossfade(
                targetState = currentIndex,
                animationSpec = tween(600),
                label = "campaign_crossfade",
                modifier = Modifier.weight(1f)
            ) { idx ->
                // The outgoing slide keeps its old index, which may be past the end after the
                // list shrinks.
                val campaign = campaigns.getOrNull(idx) ?: return@Crossfade
                // The card fills the weighted Crossfade area, which takes all the height left
                // below the header.
                CampaignCard(
                    campaign      = campaign,
                    assetRepository = assetRepository,
                    modifier      = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 32.dp, vertical = 16.dp)
                )
            }
        }
    }
}

// ── Campaign card ──────────────────────────────────────────────────────────

@Composable
private fun CampaignCard(
    campaign: CampaignDto,
    assetRepository: AssetRepository?,
    modifier: Modifier = Modifier
) {
    val t = LocalTvTheme.current
    // Turns the whole-number percent into the 0 to 1 fraction the progress indicator expects,
    // clamped so out-of-range values stay on the bar: 42 gives 0.42, and 135 gives 1.35, clamped
    // to 1.0. It is recomputed only when percent changes.
    val progressFraction = remember(campaign.percent) {
        (campaign.percent / 100f).coerceIn(0f, 1f)
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(32.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Cover image — left column
        if (!campaign.coverUrl.isNullOrBlank() && assetRepository != null) {
            // The image is used only when there is a non-blank URL and a repository to load it
            // through. Otherwise a placeholder box of the same 260 dp width takes its place, so
            // the info column keeps the same position either way.
            CachedAsyncImage(
                url            = campaign.coverUrl,
                contentDescription = "Cover ${campaign.title}",
                assetRepository = assetRepository,
                contentScale   = ContentScale.Crop,
                modifier       = Modifier
                    .width(260.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
            )
        } else {
            // Placeholder when no cover image
            Box(
                modifier = Modifier
                    .width(260.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
                    .background(t.secondaryDim),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "DONASI",
                    color      = Color.White.copy(alpha = 0.5f),
                    fontSize   = 20.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp
                )
            }
        }

        // Info column
        Column(
            modifier            = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Title
            Text(
                text     = campaign.title,
                color    = t.textPrimary,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 38.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(Modifier.height(20.dp))

            // Progress bar
            LinearProgressIndicator(
                progress     = { progressFraction },
                modifier     = Modifier
                    .fillMaxWidth()
                    .height(12.dp)
                    .clip(RoundedCornerShape(6.dp)),
                color        = t.primary,
                trackColor   = t.glassBgColor
            )

            Spacer(Modifier.height(10.dp))

            // Collected / Target row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.Bottom
            ) {
                // Collected amount on the left and target on the right, both formatted by
                // formatRupiah; SpaceBetween with bottom alignment lines up their differently
                // sized numbers on one baseline edge.
                Column {
                    Text("Terkumpul", color = t.textFaint, fontSize = 14.sp)
                    Text(
                        formatRupiah(campaign.collected),
                        color      = t.primary,
                        fontSize   = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("Target", color = t.textFaint, fontSize = 14.sp)
                    Text(
                        formatRupiah(campaign.targetAmount),
                        color      = t.textDim,
                        fontSize   = 22.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // Percent + supporters
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.Top
            ) {
                // The text shows the raw percent, not the clamped fraction, so 135 reads "135%
                // tercapai" while the bar is simply full. At 100 or above the text switches to the
                // primary color to mark the target as reached.
                Text(
                    "${campaign.percent}% tercapai",
                    color      = if (campaign.percent >= 100) t.primary else t.textDim,
                    fontSize   = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // The supporter count is shown only when it is above zero, so a new campaign does
                // not read "0 donatur".
                if (campaign.supporters > 0) {
                    Text(
                        "${campaign.supporters} donatur",
                        color    = t.textFaint,
                        fontSize = 14.sp
                    )
                }
            }

            // Deadline (if any)
            if (!campaign.deadline.isNullOrBlank()) {
                // The deadline string is shown exactly as received, without parsing; only a null
                // or blank value hides this line and its spacer.
                Spacer(Modifier.height(6.dp))
                Text(
                    "Berakhir ${campaign.deadline}",
                    color    = t.textFaint,
                    fontSize = 13.sp
                )
            }
        }
    }
}
