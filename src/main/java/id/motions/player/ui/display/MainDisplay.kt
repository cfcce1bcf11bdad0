/*
 * MainDisplay derives two values: MainData, which holds the current minute, the next prayer from
 * PrayerEngine and that prayer's row key, and a list of StripRows with display labels and Arabic
 * names. It then hands them, along with MainLayoutProps, to one of six layout composables chosen
 * by resolveTvLayout. All the layouts are built from the same shared pieces: header, clock, extra
 * times, next-prayer countdown, duty roster and prayer cards. A card is highlighted when its row
 * key equals MainData's nextKey. nowSecs is counted from local midnight.
 */
package id.motions.player.ui.display

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.motions.player.core.DaySchedule
import id.motions.player.core.PrayerEngine
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.DutyDto
import id.motions.player.ui.theme.LocalTvTheme
import id.motions.player.ui.theme.resolveTvLayout

/**
 * Keyed by schedule row key; any other key gets an empty Arabic name through orEmpty.
 */
private val ARABIC_NAMES = mapOf(
    "fajr" to "الفجر",
    "dhuhr" to "الظهر",
    "asr" to "العصر",
    "maghrib" to "المغرب",
    "isha" to "العشاء",
)

/**
 * The mosque's main screen: clock, name and logo, today's prayer times with iqamah, imsak and
 * syuruq, the next prayer with the time left to it, Friday's khutbah and today's duty roster, in
 * the arrangement of [layoutFamily] (see TV_LAYOUTS; an unknown family falls back to Klasik).
 */
@Composable
fun MainDisplay(
    mosqueName: String,
    schedule: DaySchedule,
    nowSecs: Int,
    logoUrl: String?,
    assetRepository: AssetRepository?,
    isFriday: Boolean,
    fridayKhutbahStart: String?,
    dutyToday: List<DutyDto>,
    layoutFamily: String,
    backgroundUrl: String?,
    modifier: Modifier = Modifier,
) {
    // Bundles the inputs so every layout takes the same three arguments; it is rebuilt on each
    // recomposition.
    val props = MainLayoutProps(
        mosqueName = mosqueName,
        schedule = schedule,
        nowSecs = nowSecs,
        logoUrl = logoUrl,
        assetRepository = assetRepository,
        isFriday = isFriday,
        fridayKhutbahStart = fridayKhutbahStart,
        dutyToday = dutyToday,
        backgroundUrl = backgroundUrl,
    )
    // Integer division drops the seconds, e.g. nowSecs 3725 gives minute 62.
    val nowMins = nowSecs / 60
    // Keyed on the minute, so the next-prayer lookup runs at most once a minute even though
    // nowSecs changes every second. The key is found by matching the next prayer's label against
    // schedule.rows, which keep their original labels even on Friday. nextKey is null when there
    // is no next prayer or no row with that label.
    val data = remember(schedule, nowMins) {
        val next = PrayerEngine.nextPrayer(schedule, nowMins)
        MainData(nowMins, next, next?.let { n -> schedule.rows.firstOrNull { it.label == n.label }?.key })
    }
    // On Friday Dzuhur is shown as Jumat.
    val rows = remember(schedule, isFriday) {
        // Keeps the schedule's row order; Friday only changes the dhuhr entry's label and Arabic
        // text.
        schedule.rows.map { row ->
            val jumat = isFriday && row.key == "dhuhr"
            StripRow(
                key = row.key,
                label = if (jumat) "Jumat" else row.label,
                time = row.adzan,
                iqamah = row.iqamah,
                arabic = if (jumat) "الجمعة" else ARABIC_NAMES[row.key].orEmpty(),
            )
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TvBackdrop(backgroundUrl = backgroundUrl, assetRepository = assetRepository)
        // The else branch covers Klasik and any other value resolveTvLayout returns.
        when (resolveTvLayout(layoutFamily)) {
            "terpusat" -> CenteredLayout(props, data, rows)
            "fokus" -> FocusLayout(props, data, rows)
            "grid" -> GridLayout(props, data, rows)
            "minimalis" -> MinimalLayout(props, data, rows)
            "panorama" -> PanoramaLayout(props, data, rows)
            else -> ClassicLayout(props, data, rows)
        }
    }
}

// ── Layouts ──────────────────────────────────────────────────────────────────

/** Klasik: giant clock on the left, schedule cards on the right. */
@Composable
private fun ClassicLayout(props: MainLayoutProps, data: MainData, rows: List<StripRow>) {
    // The left column is weighted 1.1 against 1, so it is slightly wider than the cards.
    Row(
        modifier = Modifier.fillMaxSize().padding(40.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
    ) {
        // SpaceBetween spreads the header, clock block, countdown and roster over the full height.
        Column(modifier = Modifier.weight(1.1f).fillMaxHeight(), verticalArrangement = Arrangement.SpaceBetween) {
            MosqueHeader(props)
            Column {
                Clock(props.nowSecs, ClockSize.HERO)
                ExtraTimes(props.schedule)
            }
            NextPrayerPanel(data, props.nowSecs, large = false)
            DutyPanel(props.dutyToday, vertical = true)
        }
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            rows.forEach {
                // Each card takes weight(1f), so the rows split the column height equally.
                PrayerCard(it, props, it.key == data.nextKey, Modifier.fillMaxWidth().weight(1f), horizontal = true)
            }
        }
    }
}

/** Terpusat: big clock in the middle, the schedule in a row below. */
@Composable
private fun CenteredLayout(props: MainLayoutProps, data: MainData, rows: List<StripRow>) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 40.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MosqueHeader(props)
        // This spacer and the one after the countdown have equal weight, so the clock block is
        // centred between the header and the strip.
        Spacer(Modifier.weight(1f))
        Clock(props.nowSecs, ClockSize.MEDIUM_LARGE)
        ExtraTimes(props.schedule)
        NextPrayerPanel(data, props.nowSecs, large = false)
        Spacer(Modifier.weight(1f))
        PrayerStrip(rows, props, data)
        DutyPanel(props.dutyToday)
    }
}

/** Fokus: the countdown to the next prayer is the centre of the screen. */
@Composable
private fun FocusLayout(props: MainLayoutProps, data: MainData, rows: List<StripRow>) {
    Column(modifier = Modifier.fillMaxSize().padding(40.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { MosqueHeader(props) }
            Clock(props.nowSecs, ClockSize.MEDIUM)
        }
        // Takes all the height between the top row and the strip, and centres the countdown in it.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            NextPrayerPanel(data, props.nowSecs, large = true)
            ExtraTimes(props.schedule)
        }
        PrayerStrip(rows, props, data)
        DutyPanel(props.dutyToday)
    }
}

/** Grid: large schedule cards are the focus, the clock sits in the header. */
@Composable
private fun GridLayout(props: MainLayoutProps, data: MainData, rows: List<StripRow>) {
    Column(modifier = Modifier.fillMaxSize().padding(40.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { MosqueHeader(props) }
            Clock(props.nowSecs, ClockSize.MEDIUM_LARGE)
        }
        rows.chunked(3).forEachIndexed { index, chunk ->
            Row(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                chunk.forEach { PrayerCard(it, props, it.key == data.nextKey, Modifier.weight(1f).fillMaxHeight(), large = true) }
                // The second row's free cell holds the next prayer and the extra times.
                if (index == 1) {
                    Column(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        NextPrayerPanel(data, props.nowSecs, large = false)
                        ExtraTimes(props.schedule)
                    }
                }
            }
        }
        DutyPanel(props.dutyToday)
    }
}

/** Minimalis: compact and airy, the times as one plain line. */
@Composable
private fun MinimalLayout(props: MainLayoutProps, data: MainData, rows: List<StripRow>) {
    // Only the label colour marks the next prayer here; this layout uses no cards.
    val theme = LocalTvTheme.current
    Column(
        modifier = Modifier.fillMaxSize().padding(40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(props.mosqueName, color = theme.textDim, fontSize = 24.sp, fontWeight = FontWeight.Medium)
        Clock(props.nowSecs, ClockSize.MEDIUM_LARGE)
        Row(horizontalArrangement = Arrangement.spacedBy(36.dp)) {
            rows.forEach { row ->
                val highlighted = row.key == data.nextKey
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(row.label, color = if (highlighted) theme.primary else theme.textDim, fontSize = 18.sp)
                    Text(row.time, color = theme.textPrimary, fontSize = 30.sp, fontWeight = FontWeight.Light)
                    row.iqamah?.let { Text("Iqamah $it", color = theme.textFaint, fontSize = 13.sp) }
                    // The khutbah line appears only on Friday, under the dhuhr entry.
                    props.fridayKhutbahStart?.takeIf { props.isFriday && row.key == "dhuhr" }
                        ?.let { Text("Khutbah $it", color = theme.textFaint, fontSize = 13.sp) }
                }
            }
        }
        ExtraTimes(props.schedule)
        NextPrayerPanel(data, props.nowSecs, large = false)
        DutyPanel(props.dutyToday)
    }
}

/** Panorama: content only at the top and bottom, the middle left free for the photo. */
@Composable
private fun PanoramaLayout(props: MainLayoutProps, data: MainData, rows: List<StripRow>) {
    // The spacer pushes the times and roster to the bottom, leaving the middle empty.
    Column(modifier = Modifier.fillMaxSize().padding(32.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { MosqueHeader(props) }
            NextPrayerPanel(data, props.nowSecs, large = false)
            Spacer(Modifier.width(32.dp))
            Clock(props.nowSecs, ClockSize.MEDIUM)
        }
        Spacer(Modifier.weight(1f))
        ExtraTimes(props.schedule)
        PrayerStrip(rows, props, data)
        DutyPanel(props.dutyToday)
    }
}

// ── Shared pieces ────────────────────────────────────────────────────────────

private fun two(n: Int) = n.toString().padStart(2, '0')

@Composable
private fun MosqueHeader(props: MainLayoutProps) {
    val theme = LocalTvTheme.current
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The logo is shown only when the URL is non-blank and a repository is available;
        // otherwise the name column stands alone.
        if (!props.logoUrl.isNullOrBlank() && props.assetRepository != null) {
            CachedAsyncImage(
                url = props.logoUrl,
                contentDescription = "Logo ${props.mosqueName}",
                modifier = Modifier.size(64.dp),
                contentScale = ContentScale.Fit,
                assetRepository = props.assetRepository,
            )
        }
        Column {
            Text(
                props.mosqueName,
                color = theme.textPrimary,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text("Waktu ${props.schedule.timezoneLabel}", color = theme.textDim, fontSize = 16.sp)
        }
    }
}

/** HH:MM large with the seconds beside it, from seconds since local midnight. */
@Composable
private fun Clock(nowSecs: Int, size: ClockSize) {
    val theme = LocalTvTheme.current
    Row(verticalAlignment = Alignment.Bottom) {
        // For example, nowSecs 45_296 gives hour 12 and minute 34 here, and second 56 in the
        // smaller text.
        Text(
            "${two(nowSecs / 3600)}:${two(nowSecs % 3600 / 60)}",
            color = theme.textPrimary,
            fontSize = size.mainSp.sp,
            fontWeight = FontWeight.Light,
        )
        Text(
            ":${two(nowSecs % 60)}",
            modifier = Modifier.padding(bottom = (size.mainSp / 8).dp),
            color = theme.primary,
            fontSize = size.secSp.sp,
        )
    }
}

@Composable
private fun NextPrayerPanel(data: MainData, nowSecs: Int, large: Boolean) {
    val theme = LocalTvTheme.current
    // Without a next prayer the panel is omitted altogether.
    val next = data.next ?: return
    // Counted in seconds to the adzan minute; past midnight the adzan is tomorrow's.
    var left = next.adzanTime * 60 - nowSecs
    // adzanTime is in minutes. For example, an adzan at minute 290 with nowSecs 80_000 gives
    // 17_400 − 80_000 = −62_600, and adding a day makes 23_800 seconds.
    if (left <= 0) left += 86_400
    Column(horizontalAlignment = if (large) Alignment.CenterHorizontally else Alignment.Start) {
        Text("Menuju ${next.label}", color = theme.textDim, fontSize = if (large) 26.sp else 20.sp)
        Text(
            "-" + formatCountdown(left),
            color = theme.primaryLight,
            fontSize = if (large) 80.sp else 40.sp,
            fontWeight = if (large) FontWeight.Thin else FontWeight.Normal,
        )
    }
}

@Composable
private fun ExtraTimes(schedule: DaySchedule) {
    val theme = LocalTvTheme.current
    // A null imsak or sunrise is left out; when both are null nothing is drawn.
    val parts = listOfNotNull(schedule.imsak?.let { "Imsak $it" }, schedule.sunrise?.let { "Syuruq $it" })
    if (parts.isEmpty()) return
    Text(parts.joinToString("   •   "), color = theme.textDim, fontSize = 20.sp)
}

@Composable
private fun DutyPanel(duty: List<DutyDto>, vertical: Boolean = false) {
    // An empty roster draws nothing, not even the title.
    if (duty.isEmpty()) return
    val theme = LocalTvTheme.current
    // Kept as lambdas so the vertical and horizontal arrangements share the same title and
    // entries.
    val title: @Composable () -> Unit = {
        Text("Petugas Hari Ini", color = theme.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
    val entries: @Composable () -> Unit = {
        duty.forEach { Text("${it.role}: ${it.name}", color = theme.textDim, fontSize = 16.sp, maxLines = 1) }
    }
    if (vertical) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) { title(); entries() }
    } else {
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) { title(); entries() }
    }
}

@Composable
private fun PrayerStrip(rows: List<StripRow>, props: MainLayoutProps, data: MainData) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // weight(1f) gives every card an equal share of the width.
        rows.forEach { PrayerCard(it, props, it.key == data.nextKey, Modifier.weight(1f)) }
    }
}

/** One prayer: label with its Arabic name, adzan time, iqamah and, for Jumat, the khutbah start. */
@Composable
private fun PrayerCard(
    row: StripRow,
    props: MainLayoutProps,
    highlighted: Boolean,
    modifier: Modifier,
    large: Boolean = false,
    horizontal: Boolean = false,
) {
    val theme = LocalTvTheme.current
    // Same rule as Minimalis: the khutbah shows only on the Friday dhuhr card. In a one-line card
    // with neither iqamah nor khutbah, the join yields an empty string, and the details filter
    // drops it so no blank Text is emitted.
    val khutbah = props.fridayKhutbahStart?.takeIf { props.isFriday && row.key == "dhuhr" }
    val shape = RoundedCornerShape(14.dp)
    // Iqamah and khutbah share one line in the cards of fixed height (horizontal and large).
    val details: @Composable () -> Unit = {
        listOfNotNull(row.iqamah?.let { "Iqamah $it" }, khutbah?.let { "Khutbah $it" })
            .let { if (horizontal || large) listOf(it.joinToString("  •  ")) else it }
            .filter { it.isNotEmpty() }
            .forEach { Text(it, color = theme.textDim, fontSize = 14.sp, maxLines = 1) }
    }
    // A highlighted card changes both its background and its border colour.
    val box = modifier
        .background(if (highlighted) theme.secondaryDim else theme.glassBgColor, shape)
        .border(1.dp, if (highlighted) theme.primary else theme.glassBorderColor, shape)
        .padding(horizontal = 20.dp, vertical = 6.dp)
    if (horizontal) {
        Row(modifier = box, verticalAlignment = Alignment.CenterVertically) {
            PrayerName(row, highlighted, 24)
            Spacer(Modifier.weight(1f))
            Column(horizontalAlignment = Alignment.End) {
                Text(row.time, color = theme.textPrimary, fontSize = 34.sp, fontWeight = FontWeight.SemiBold)
                details()
            }
        }
    } else {
        Column(
            modifier = box,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // PrayerName emits two Texts with no container. In the Row they sit side by side;
            // placed directly in this Column, they stack.
            if (large) Row(verticalAlignment = Alignment.CenterVertically) { PrayerName(row, highlighted, 24) }
            else PrayerName(row, highlighted, 20)
            Text(
                row.time,
                color = theme.textPrimary,
                fontSize = if (large) 44.sp else 32.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            details()
        }
    }
}

@Composable
private fun PrayerName(row: StripRow, highlighted: Boolean, fontSize: Int) {
    val theme = LocalTvTheme.current
    Text(
        row.label,
        modifier = Modifier.padding(end = 12.dp),
        color = if (highlighted) theme.primary else theme.textPrimary,
        fontSize = fontSize.sp,
        fontWeight = FontWeight.Bold,
    )
    // The Arabic name is 2 sp smaller than the label.
    Text(row.arabic, color = theme.textDim, fontSize = (fontSize - 2).sp)
}
