/*
 * Renders a full-screen TV panel listing lectures over a backdrop: a header strip with a fixed
 * title and the mosque name, then one card per lecture, capped at MAX_LECTURES_SHOWN. Each card
 * turns the lecture's startsAt text into a bold time and a short date through parseWallClock and
 * formatDateShort, then shows the title, an optional speaker and an optional location. All colours
 * are read from LocalTvTheme, so these composables need that composition local to be provided
 * above them.
 */
package id.motions.player.ui.display

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.LectureDto
import id.motions.player.ui.theme.LocalTvTheme

/**
 * Only this many lectures from the front of the list are rendered; the rest are dropped, not paged
 * or scrolled.
 */
private const val MAX_LECTURES_SHOWN = 5

/**
 * Indexed by month number minus one in formatDateShort, so month "01" maps to index 0; it must
 * keep twelve entries in calendar order.
 */
private val MONTH_NAMES = arrayOf(
    "Jan", "Feb", "Mar", "Apr", "Mei", "Jun",
    "Jul", "Agu", "Sep", "Okt", "Nov", "Des",
)

@Composable
fun LecturesDisplay(
    mosqueName: String,
    lectures: List<LectureDto>,
    modifier: Modifier = Modifier,
    backgroundUrl: String? = null,
    assetRepository: AssetRepository? = null,
) {
    // Returns before emitting anything, so an empty list draws no backdrop or header at all.
    if (lectures.isEmpty()) return

    // remember compares its key with equals, so the slice is rebuilt only when a lectures value
    // unequal to the previous one arrives.
    val shownLectures = remember(lectures) { lectures.take(MAX_LECTURES_SHOWN) }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Emitted first inside the Box so the Column that follows is drawn on top of it.
        TvBackdrop(backgroundUrl = backgroundUrl, assetRepository = assetRepository)

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LectureHeader(mosqueName = mosqueName)

            // weight(1f) hands this column all height left under the header; it has no scroll
            // modifier, so cards are simply stacked with 12dp gaps.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                shownLectures.forEach { lecture -> LectureCard(lecture) }
            }
        }
    }
}

/**
 * Header strip on secondaryDim with the title and mosque name stacked on the left and a "KAJIAN"
 * badge pushed to the far right by SpaceBetween.
 */
@Composable
private fun LectureHeader(mosqueName: String) {
    val theme = LocalTvTheme.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.secondaryDim)
            .padding(horizontal = 32.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = "Jadwal Kajian",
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
        Box(
            modifier = Modifier
                .background(color = theme.secondary, shape = RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "KAJIAN",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
            )
        }
    }
}

/**
 * One lecture row: a fixed 110dp time column, a 1dp divider, a weighted title and speaker column,
 * and an optional 140dp location column at the end.
 */
@Composable
private fun LectureCard(lecture: LectureDto) {
    val theme = LocalTvTheme.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = theme.glassBgColor, shape = RoundedCornerShape(12.dp))
            .padding(horizontal = 24.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Column(
            modifier = Modifier.width(110.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A value with a date and time separated by a space or 'T' gives a trimmed time and a
            // formatted date; one with neither gives the raw string as time and an empty date.
            val (time, date) = lecture.startsAt.parseWallClock()
            Text(
                text = time,
                color = theme.primary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // An empty date from parseWallClock hides this line, so the column then shows only the
            // time text.
            if (date.isNotBlank()) {
                Text(
                    text = date,
                    color = theme.textFaint,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
        }

        Box(
            modifier = Modifier
                .size(width = 1.dp, height = 56.dp)
                .background(theme.secondaryDim),
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = lecture.title,
                color = theme.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // isNullOrBlank lets the nullable speakerName be passed to Text without a null check.
            if (!lecture.speakerName.isNullOrBlank()) {
                Text(
                    text = lecture.speakerName,
                    color = theme.textDim,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // When the location is blank the whole column is left out, and the weighted title column
        // absorbs its 140dp.
        if (!lecture.location.isNullOrBlank()) {
            Column(
                modifier = Modifier.width(140.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    text = "Lokasi",
                    color = theme.textFaint,
                    fontSize = 12.sp,
                    textAlign = TextAlign.End,
                )
                Text(
                    text = lecture.location,
                    color = theme.textDim,
                    fontSize = 15.sp,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}

// Splits "yyyy-MM-dd HH:mm..." (or ISO with 'T') into the HH:mm time and a short date.
private fun String.parseWallClock(): Pair<String, String> {
    // Replacing 'T' makes ISO text split the same way as space-separated text.
    val normalized = replace('T', ' ').trim()
    val parts = normalized.split(" ")
    // With fewer than two tokens the untouched receiver, not the normalized copy, is returned as
    // the time.
    if (parts.size < 2) {
        return this to ""
    }

    val datePart = parts[0]
    // take(5) keeps "HH:mm" and drops seconds or any zone suffix; two spaces in a row yield an
    // empty token here and so a blank time.
    val timeStr = parts[1].take(5)
    val dateStr = datePart.formatDateShort()
    return timeStr to dateStr
}

private fun String.formatDateShort(): String {
    val parts = split("-")
    // Input without three dash-separated parts is returned as is.
    if (parts.size < 3) return this

    // toIntOrNull drops a leading zero, so day "07" becomes 7; a non-numeric day returns the input
    // unchanged.
    val day = parts[2].toIntOrNull() ?: return this
    // Month "05" gives index 4 and "Mei"; an unparseable month becomes -1, and getOrElse turns
    // that or any index past 11 into an empty name, leaving two spaces between day and year.
    val month = (parts[1].toIntOrNull() ?: 0) - 1
    val year = parts[0]
    val monthName = MONTH_NAMES.getOrElse(month) { "" }
    return "$day $monthName $year"
}
