/*
 * Renders a full-screen TV board of upcoming events, with a backdrop, a header showing the mosque
 * name, and a column of event cards. EventsDisplay takes the first few events and hands each one
 * to EventCard. EventCard turns the raw start and end strings into display text through
 * parseEventWallClock, which splits the string by hand and uses no date library. Every composable
 * reads its colours from LocalTvTheme, so a theme must be provided higher in the tree.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.EventDto
import id.motions.player.ui.theme.LocalTvTheme

/**
 * Events past this count are dropped without notice, since the list does not scroll; with five
 * cards, the sixth and later events never appear.
 */
private const val MAX_EVENTS_SHOWN = 5

/**
 * Indexed by month number minus one, so "03" maps to index 2, "Mar"; parseEventWallClock
 * bounds-checks the index before reading it.
 */
private val EVENT_MONTH_NAMES = arrayOf(
    "Jan", "Feb", "Mar", "Apr", "Mei", "Jun",
    "Jul", "Agu", "Sep", "Okt", "Nov", "Des",
)

/**
 * Full-screen layout listing events for the mosque.
 *
 * Shows up to [MAX_EVENTS_SHOWN] rows. Each row is a glass card with
 * start/end time on the left, title + description in the middle, and
 * location on the right. Nothing is rendered when [events] is empty.
 */
@Composable
fun EventsDisplay(
    mosqueName: String,
    events: List<EventDto>,
    modifier: Modifier = Modifier,
    backgroundUrl: String? = null,
    assetRepository: AssetRepository? = null,
) {
    // With no events this returns before composing anything, so the backdrop and header are not
    // drawn either and the caller sees an empty area.
    if (events.isEmpty()) return

    val theme = LocalTvTheme.current

    // Keep the source order and take only the first few — no scrolling.
    val visible = remember(events) { events.take(MAX_EVENTS_SHOWN) }

    // Children stack in order, so TvBackdrop is drawn first and the header and list Column paint
    // over it.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TvBackdrop(backgroundUrl = backgroundUrl, assetRepository = assetRepository)

        Column(modifier = Modifier.fillMaxSize()) {
            // ── Header ──────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The title block sits on the left and the pill badge on the right, because the
                // Row uses SpaceBetween.
                Column {
                    Text(
                        "Kegiatan",
                        color = theme.textPrimary,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        mosqueName,
                        color = theme.textDim,
                        fontSize = 15.sp,
                    )
                }
                Box(
                    modifier = Modifier
                        .background(theme.glassBgColor, RoundedCornerShape(50))
                        .border(1.dp, theme.primary, RoundedCornerShape(50))
                        .padding(horizontal = 20.dp, vertical = 8.dp),
                ) {
                    Text(
                        "KEGIATAN",
                        color = theme.primaryLight,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 3.sp,
                    )
                }
            }

            // Event list fills the remaining height, cards spaced evenly.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.Start,
            ) {
                // Cards are emitted without keys, so Compose matches them to earlier cards by
                // position in the list.
                visible.forEach { event ->
                    EventCard(event)
                }
            }
        }
    }
}

@Composable
private fun EventCard(event: EventDto) {
    val theme = LocalTvTheme.current
    // The remember is keyed on the raw strings, so parsing runs again only when they change; end
    // stays null when endsAt is null, and the dash and end time are then left out.
    val start = remember(event.startsAt) { parseEventWallClock(event.startsAt) }
    val end = remember(event.endsAt) { event.endsAt?.let(::parseEventWallClock) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.glassBgColor, RoundedCornerShape(16.dp))
            .border(1.dp, theme.glassBorderColor, RoundedCornerShape(16.dp))
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // ── Time column ──────────────────────────────────────────────
        Column(
            modifier = Modifier.width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Bottom alignment lines the smaller 15sp end time up with the lower edge of the 26sp
            // start time.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    start.timeStr,
                    color = theme.primaryLight,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (end != null) {
                    Text(
                        "–${end.timeStr}",
                        color = theme.textFaint,
                        fontSize = 15.sp,
                    )
                }
            }
            // dateStr is blank when the raw value has no space or T separator, for example
            // "08:30", so the date line is skipped.
            if (start.dateStr.isNotBlank()) {
                Text(
                    start.dateStr,
                    color = theme.textFaint,
                    fontSize = 12.sp,
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // ── Divider ──────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .size(width = 1.dp, height = 56.dp)
                .background(theme.glassBorderColor),
        )

        // ── Title + description ──────────────────────────────────────
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Long titles wrap to a second line and are then cut with an ellipsis, keeping every
            // card the same rough height.
            Text(
                event.title,
                color = theme.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or whitespace-only description leaves out the line entirely instead of
            // drawing empty text.
            event.description?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    color = theme.textDim,
                    fontSize = 15.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // ── Location column ──────────────────────────────────────────
        event.location?.takeIf { it.isNotBlank() }?.let {
            // This column is composed only for a non-blank location; without it, the weighted
            // title column takes up the freed width.
            Column(
                modifier = Modifier.width(140.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    "Lokasi",
                    color = theme.textFaint,
                    fontSize = 12.sp,
                    textAlign = TextAlign.End,
                )
                Text(
                    it,
                    color = theme.textDim,
                    fontSize = 14.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/**
 * Reads a wall time like `YYYY-MM-DD HH:mm:ss` (or with a `T` separator)
 * as plain strings: `HH:mm` for the time and `d MMM yyyy` for the date.
 */
fun parseEventWallClock(raw: String): WallClockParts {
    // Swapping every T for a space lets both separator styles share one path;
    // "yyyy-03-05T19:30:00" becomes "yyyy-03-05 19:30:00" and then splits into a date part and a
    // time part.
    val normalized = raw.replace('T', ' ').trim()
    val parts = normalized.split(" ")
    // With no space after normalising, there is nothing to split, so the whole input is shown as
    // the time and the date is left empty.
    if (parts.size < 2) return WallClockParts(timeStr = raw, dateStr = "")
    val datePart = parts[0]
    // take(5) keeps HH:mm and drops the seconds, so "19:30:00" becomes "19:30"; a shorter value is
    // kept whole.
    val timePart = parts[1].take(5) // HH:mm

    // d MMM yyyy with the Indonesian month abbreviations.
    val parsed = datePart.split("-")
    // A date without three dash-separated fields is passed through as written, along with the
    // trimmed time.
    if (parsed.size < 3) return WallClockParts(timeStr = timePart, dateStr = datePart)
    // toIntOrNull drops leading zeros, so "05" is shown as 5; a non-numeric day returns the raw
    // date part.
    val day = parsed[2].toIntOrNull() ?: return WallClockParts(timeStr = timePart, dateStr = datePart)
    // An unreadable month defaults to 1, which is Jan; a number such as 13 gives index 12, and
    // monthStr then becomes empty.
    val month = (parsed[1].toIntOrNull() ?: 1) - 1
    // The year is copied as text and is not checked.
    val year = parsed[0]
    val monthStr = if (month in EVENT_MONTH_NAMES.indices) EVENT_MONTH_NAMES[month] else ""
    // The example input gives "5 Mar yyyy"; an out-of-range month leaves two spaces between the
    // day and the year.
    return WallClockParts(timeStr = timePart, dateStr = "$day $monthStr $year")
}
