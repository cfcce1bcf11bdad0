/*
 * Draws the announcements screen over the shared TvBackdrop. At the top is a header strip with the
 * title, the mosque name and an INFO badge. Below it, a weighted column holds at most four
 * announcement cards. Each card puts the title and published date on one line and shows the body,
 * when present, under it. The published date comes from parseEventWallClock, and the raw string is
 * used when that yields no date.
 */
package id.motions.player.ui.display

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.AnnouncementDto
import id.motions.player.ui.theme.LocalTvTheme

/**
 * Announcements past this count are dropped, not paged or rotated; the ones kept are the first
 * four in list order.
 */
private const val MAX_ANNOUNCEMENTS_SHOWN = 4

/**
 * Full-screen list of the mosque's announcements: a header, then a card per announcement with its
 * title, body and published date. Nothing is rendered when [announcements] is empty.
 */
@Composable
fun AnnouncementsDisplay(
    mosqueName: String,
    announcements: List<AnnouncementDto>,
    modifier: Modifier = Modifier,
    backgroundUrl: String? = null,
    assetRepository: AssetRepository? = null,
) {
    // Returns before the backdrop is drawn, so the caller's area stays empty.
    if (announcements.isEmpty()) return

    val theme = LocalTvTheme.current
    // Recomputed only when the list changes, not on every recomposition.
    val visible = remember(announcements) { announcements.take(MAX_ANNOUNCEMENTS_SHOWN) }

    // The backdrop comes first, so the column is drawn over it.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TvBackdrop(backgroundUrl = backgroundUrl, assetRepository = assetRepository)

        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.secondaryDim)
                    .padding(horizontal = 32.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column {
                    Text("Pengumuman", color = theme.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Text(mosqueName, color = theme.textDim, fontSize = 16.sp)
                }
                Box(
                    modifier = Modifier
                        .background(theme.secondary, RoundedCornerShape(8.dp))
                        .padding(horizontal = 20.dp, vertical = 8.dp),
                ) {
                    Text(
                        "INFO",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp,
                    )
                }
            }

            // weight(1f) gives the cards all the height left below the header; the column does not
            // scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                visible.forEach { AnnouncementCard(it) }
            }
        }
    }
}

@Composable
private fun AnnouncementCard(announcement: AnnouncementDto) {
    val theme = LocalTvTheme.current
    // When the parsed date part is blank, the raw publishedAt text is shown as it is; a null
    // publishedAt leaves the date out of the card.
    val published = remember(announcement.publishedAt) {
        announcement.publishedAt?.let { parseEventWallClock(it).dateStr.ifBlank { it } }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.glassBgColor, RoundedCornerShape(14.dp))
            .border(1.dp, theme.glassBorderColor, RoundedCornerShape(14.dp))
            .padding(horizontal = 24.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the title take only the space the date leaves, so a long title is
            // cut with an ellipsis instead of pushing the date off the card.
            Text(
                announcement.title,
                modifier = Modifier.weight(1f),
                color = theme.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            published?.let { Text(it, color = theme.textFaint, fontSize = 14.sp) }
        }
        // A null or blank body produces no Text, so no empty line is left in the card.
        announcement.body?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = theme.textDim, fontSize = 17.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}
