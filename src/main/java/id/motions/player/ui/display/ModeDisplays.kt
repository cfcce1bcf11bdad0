/*
 * Renders three full-screen countdown screens for the phases around a prayer time: the run-up to
 * adzan, the iqamah wait, and the silent prayer period. Each composable layers TvBackdrop
 * underneath a centered column of labels and turns the caller's remainingSecs into an HH:MM:SS
 * string through formatCountdown. The first two screens take their colors from LocalTvTheme, while
 * the silent screen uses fixed dark colors and asks TvBackdrop for a heavier scrim. None of them
 * keeps state, so the caller drives the countdown by recomposing with a new remainingSecs value.
 */
package id.motions.player.ui.display

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.motions.player.data.asset.AssetRepository
import id.motions.player.ui.theme.LocalTvTheme

// ── Format Countdown ─────────────────────────────────────────────────────────

internal fun formatCountdown(secs: Int): String {
    // Whole hours come from integer division; for example, 3725 seconds gives h = 1, and padStart
    // only pads, so 360000 seconds still prints as "100:00:00".
    val h = secs / 3600
    // The remainder after removing full hours is split into minutes; 3725 % 3600 = 125, and 125 /
    // 60 = 2.
    val m = (secs % 3600) / 60
    val s = secs % 60
    // Each field is left-padded to two digits, so 3725 becomes "01:02:05"; negative input keeps
    // its sign per field, for example -5 gives "00:00:-5".
    return "${h.toString().padStart(2, '0')}:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
}

// ── Sebelum Adzan ────────────────────────────────────────────────────────────

@Composable
fun BeforeAdzanDisplay(
    prayerLabel: String,
    remainingSecs: Int,
    backgroundUrl: String? = null,
    assetRepository: AssetRepository? = null,
    modifier: Modifier = Modifier,
) {
    // Reading the theme from the composition local makes these colors follow whatever theme the
    // caller provides.
    val tvTheme = LocalTvTheme.current

    // Box draws its children in order, so the backdrop placed first sits behind the text column.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Both backdrop arguments are passed through unchanged, so any null handling belongs to
        // TvBackdrop.
        TvBackdrop(backgroundUrl = backgroundUrl, assetRepository = assetRepository)

        // The horizontal padding keeps long prayer labels away from the screen edges.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(horizontal = 32.dp),
        ) {
            Text(
                text = "Menjelang Adzan",
                color = tvTheme.textDim,
                fontSize = 24.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The prayer name is the largest label above the timer and is tinted primaryLight,
            // which sets this screen apart from the iqamah screen.
            Text(
                text = prayerLabel,
                color = tvTheme.primaryLight,
                fontSize = 72.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 4.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The timer has the largest font of all the texts, so the countdown dominates the
            // screen.
            Text(
                text = formatCountdown(remainingSecs),
                color = tvTheme.textPrimary,
                fontSize = 96.sp,
                fontWeight = FontWeight.Thin,
                letterSpacing = 8.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = "Bersiaplah untuk adzan",
                color = tvTheme.textDim,
                fontSize = 20.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// ── Iqamah ───────────────────────────────────────────────────────────────────

@Composable
fun IqamaDisplay(
    prayerLabel: String,
    remainingSecs: Int,
    backgroundUrl: String? = null,
    assetRepository: AssetRepository? = null,
    modifier: Modifier = Modifier,
) {
    val tvTheme = LocalTvTheme.current

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // This is the same layering as the pre-adzan screen: backdrop first, then the centered
        // column.
        TvBackdrop(backgroundUrl = backgroundUrl, assetRepository = assetRepository)

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(horizontal = 32.dp),
        ) {
            Text(
                text = "Waktu Iqamah",
                color = tvTheme.textDim,
                fontSize = 24.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Using the secondary color here is the only theme-driven visual difference from
            // BeforeAdzanDisplay besides the text strings.
            Text(
                text = prayerLabel,
                color = tvTheme.secondary,
                fontSize = 72.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 4.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = formatCountdown(remainingSecs),
                color = tvTheme.textPrimary,
                fontSize = 96.sp,
                fontWeight = FontWeight.Thin,
                letterSpacing = 8.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = "Luruskan dan rapatkan shaf",
                color = tvTheme.textDim,
                fontSize = 20.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// ── Waktu Sholat (silent) ────────────────────────────────────────────────────

@Composable
fun PrayerSilentDisplay(
    prayerLabel: String,
    remainingSecs: Int,
    backgroundUrl: String? = null,
    assetRepository: AssetRepository? = null,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // silent = true and a 0.92f scrim are only passed here, which dims the background far more
        // than the other two screens do.
        TvBackdrop(
            backgroundUrl = backgroundUrl,
            assetRepository = assetRepository,
            silent = true,
            scrimStrength = 0.92f,
        )

        // This column has no horizontal padding, unlike the other two screens.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Hard-coded colors mean this screen does not change with LocalTvTheme, keeping it
            // low-contrast during prayer.
            Text(
                text = prayerLabel,
                color = Color(0xFF3C5C57),
                fontSize = 64.sp,
                fontWeight = FontWeight.Light,
                letterSpacing = 6.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(48.dp))

            Text(
                text = "Waktu sholat sedang berlangsung",
                color = Color(0xFF3A4442),
                fontSize = 16.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The countdown is shrunk to 28sp and placed last, so the remaining time stays visible
            // but secondary to the prayer name.
            Text(
                text = formatCountdown(remainingSecs),
                color = Color(0xFF26332F),
                fontSize = 28.sp,
                fontWeight = FontWeight.Thin,
                textAlign = TextAlign.Center,
            )
        }
    }
}
