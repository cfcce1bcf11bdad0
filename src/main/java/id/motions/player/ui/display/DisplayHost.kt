/*
 * Turns the view model's UI state into the full-screen TV display: a loading screen, an error
 * screen, or the prayer-time and content screens for the current mode and section. DisplayHost
 * collects two flows from the view model. It drives a one-second tick loop and a ten-minute
 * burn-in drift loop, and hands audio changes to AudioPlanner and AudioController whenever the
 * active mode changes. When the main mode is active, a crossfade moves between sections, and any
 * section with no data falls back to the main schedule screen. LoadingScreen and ErrorScreen are
 * private leaf screens that use the fixed colours declared at the top.
 */
package id.motions.player.ui.display

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.motions.player.core.ActiveMode
import id.motions.player.core.AudioController
import id.motions.player.core.AudioPlanner
import id.motions.player.core.DisplaySection
import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.network.dto.AudioSettingsDto
import id.motions.player.data.network.dto.AssetFilters
import id.motions.player.ui.theme.DEFAULT_TV_LAYOUT
import id.motions.player.ui.theme.ProvideTvTheme
import id.motions.player.ui.theme.resolveTvTheme

import kotlinx.coroutines.delay

/**
 * These fixed colours are used only by the host background and the loading and error screens; the
 * Ready screens take their colours from the theme provided by ProvideTvTheme.
 */
private val BgMain = Color(0xFF0A0A0A)
private val TextPrimary = Color(0xFFF0F0F0)
private val TextSecondary = Color(0xFFB0B0B0)
private val BrandTeal = Color(0xFF1C796D)

/**
 * Root composable untuk TV App display view.
 *
 * Renders sesuai [DisplayUiState]:
 * - Loading  → splash/loading screen
 * - Error    → error message (dengan / tanpa retry)
 * - Ready    → tampilan sesuai active mode dan section
 *
 * Memicu [onUnpaired] via [DisplayViewModel.unauthorized].
 * Detik countdown di-tick setiap 1 detik.
 */
@Composable
fun DisplayHost(
    viewModel: DisplayViewModel,
    assetRepository: AssetRepository? = null,
    onUnpaired: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both flows are collected as Compose state, so every new emission from the view model
    // recomposes this function.
    val uiState by viewModel.uiState.collectAsState()
    val unauthorized by viewModel.unauthorized.collectAsState()
    val context = LocalContext.current

    // The controller is remembered without a key, so one instance is built with the context from
    // the first composition and lives until DisposableEffect releases it when the host leaves
    // composition.
    val audioController = remember { AudioController(context) }
    DisposableEffect(Unit) { onDispose { audioController.release() } }

    // navigate saat unauthorized
    LaunchedEffect(unauthorized) {
        // The effect reruns only when the value changes, and it also runs on the first
        // composition, so a value that is already true navigates away at once; false does nothing.
        if (unauthorized) onUnpaired()
    }

    // tick setiap 1 detik
    LaunchedEffect(Unit) {
        // The loop ends only when the host leaves composition, which cancels the coroutine at
        // delay. Each tick comes one second after the previous one returns, so ticks are spaced at
        // least a second apart.
        while (true) {
            delay(1_000L)
            viewModel.tick()
        }
    }

    // Holds the mode that audio was last planned for. It is null until the first Ready state, so
    // the first plan always starts from no previous mode.
    var prevMode by remember { mutableStateOf<ActiveMode?>(null) }
    // This is null for Loading and Error, because only Ready carries a mode.
    val currentMode = (uiState as? DisplayUiState.Ready)?.activeMode
    // Outside Ready, default audio settings are used, but the effect below ignores them because
    // the mode is then null.
    val audioSettings = (uiState as? DisplayUiState.Ready)?.playerSettings?.audio ?: AudioSettingsDto()
    // LaunchedEffect compares its key by equals, so the effect restarts whenever the mode value
    // differs, including when only a field inside the mode changes. The audio settings are read
    // when the effect launches, so a settings change with an equal mode does not re-plan the
    // audio.
    LaunchedEffect(currentMode) {
        // If the state leaves Ready, audio is left as it is and prevMode keeps the last mode. On
        // returning to Ready, the planner then compares against that old mode.
        val mode = currentMode ?: return@LaunchedEffect
        val action = AudioPlanner.plan(prevMode, mode, audioSettings)
        audioController.execute(action, audioSettings.volume)
        // The previous mode is recorded only after execute returns, so the next plan compares
        // against the mode whose action was actually run.
        prevMode = mode
    }

    // burn-in drift — setiap 10 menit, geser konten 1–2 dp
    var burnInShiftX by remember { mutableIntStateOf(0) }
    var burnInShiftY by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        // Offsets stay within 2 dp on each axis, so the content moves at most 2 dp either way
        // while static elements stop burning into the same pixels.
        val shifts = listOf(
            Pair(0, 0), Pair(1, 0), Pair(0, 1), Pair(-1, 0), Pair(0, -1),
            Pair(1, 1), Pair(-1, -1), Pair(1, -1), Pair(-1, 1),
            Pair(2, 0), Pair(0, 2), Pair(-2, 0), Pair(0, -2),
        )
        // Index 0 is the unshifted position and is already the initial offset, so the first wait
        // comes before any shift.
        var idx = 0
        delay(10 * 60 * 1000L) // every 10 minutes
        while (true) {
            // The index wraps across the 13 entries. After the first shift to (1, 0) at 10
            // minutes, entry 12 (0, -2) is reached at 120 minutes, and (0, 0) returns at 130
            // minutes, so one full cycle takes 130 minutes.
            idx = (idx + 1) % shifts.size
            burnInShiftX = shifts[idx].first
            burnInShiftY = shifts[idx].second
            delay(10 * 60 * 1000L)
        }
    }

    // The burn-in offset is applied outside the state switch, so loading, error and ready screens
    // all drift together; an offset, unlike padding, may be negative.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(BgMain)
            .offset(x = burnInShiftX.dp, y = burnInShiftY.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The when is exhaustive over the three state kinds, so adding a new DisplayUiState forces
        // a new branch here.
        when (val state = uiState) {
            is DisplayUiState.Loading -> LoadingScreen()

            is DisplayUiState.Error -> {
                // Unauthorized sudah ditangani via LaunchedEffect → onUnpaired()
                ErrorScreen(
                    message = state.message,
                    onRetry = if (!state.isUnauthorized) viewModel::retry else null,
                )
            }

            is DisplayUiState.Ready -> {
                // The theme is resolved from the visual settings on each recomposition of this
                // branch, so a theme change from the server takes effect with the next Ready
                // state.
                val visualSettings = state.playerSettings.visual
                ProvideTvTheme(resolveTvTheme(visualSettings.theme)) {
                // The Column stacks the content area above the optional marquee band. The weighted
                // Box takes whatever height the band leaves free, or the full height when there is
                // no band.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Main content area (weight 1)
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        // timed mode machine — switch berdasar active mode
                        when (val mode = state.activeMode) {
                            is ActiveMode.PrayerSilent -> PrayerSilentDisplay(
                                prayerLabel = mode.prayerLabel,
                                remainingSecs = mode.remaining,
                                backgroundUrl = visualSettings.backgrounds["prayer_silent"],
                                assetRepository = assetRepository,
                            )
                            is ActiveMode.BeforeAdzan -> BeforeAdzanDisplay(
                                prayerLabel = mode.prayerLabel,
                                remainingSecs = mode.remaining,
                                backgroundUrl = visualSettings.backgrounds["before_adzan"],
                                assetRepository = assetRepository,
                            )
                            is ActiveMode.Iqama -> IqamaDisplay(
                                prayerLabel = mode.prayerLabel,
                                remainingSecs = mode.remaining,
                                backgroundUrl = visualSettings.backgrounds["iqama"],
                                assetRepository = assetRepository,
                            )
                            is ActiveMode.Main -> {
                                // Crossfade 600ms saat section berubah; fallback ke MainDisplay
                                // Crossfade keys on the section, not on data, so content updates
                                // within the same section redraw without fading, while a section
                                // change fades over 600 ms.
                                Crossfade(
                                    targetState = state.activeSection,
                                    animationSpec = tween(600),
                                    label = "section_crossfade",
                                ) { section ->
                                    val mainFallback: @Composable () -> Unit = {
                                        MainDisplay(
                                            mosqueName = state.mosqueName,
                                            schedule = state.schedule,
                                            nowSecs = state.nowSecs,
                                            logoUrl = visualSettings.logoUrl,
                                            assetRepository = assetRepository,
                                            isFriday = state.isFriday,
                                            fridayKhutbahStart = state.fridayKhutbahStart,
                                            dutyToday = state.dutyToday,
                                            layoutFamily = visualSettings.layout ?: DEFAULT_TV_LAYOUT,
                                            backgroundUrl = visualSettings.backgrounds["main"],
                                        )
                                    }
                                    when (section) {
                                        DisplaySection.GALLERY -> {
                                            // The gallery is filtered again on every
                                            // recomposition. If no asset passes the filter, the
                                            // section shows the main screen rather than an empty
                                            // slideshow.
                                            val images = state.assets.filter(AssetFilters::isGalleryImage)
                                            if (images.isNotEmpty()) {
                                                ImageGalleryDisplay(
                                                    mosqueName = state.mosqueName,
                                                    imageAssets = images,
                                                    slideMs = state.gallerySlideMs,
                                                    assetRepository = assetRepository,
                                                )
                                            } else {
                                                mainFallback()
                                            }
                                        }
                                        // For announcements, events, lectures and campaigns, an
                                        // empty list sends the section to the main screen.
                                        DisplaySection.ANNOUNCEMENTS -> {
                                            if (state.announcements.isNotEmpty()) {
                                                AnnouncementsDisplay(
                                                    mosqueName = state.mosqueName,
                                                    announcements = state.announcements,
                                                    backgroundUrl = visualSettings.backgrounds["announcements"],
                                                    assetRepository = assetRepository,
                                                )
                                            } else {
                                                mainFallback()
                                            }
                                        }
                                        DisplaySection.EVENTS -> {
                                            if (state.events.isNotEmpty()) {
                                                EventsDisplay(
                                                    mosqueName = state.mosqueName,
                                                    events = state.events,
                                                    backgroundUrl = visualSettings.backgrounds["events"],
                                                    assetRepository = assetRepository,
                                                )
                                            } else {
                                                mainFallback()
                                            }
                                        }
                                        DisplaySection.LECTURES -> {
                                            if (state.lectures.isNotEmpty()) {
                                                LecturesDisplay(
                                                    mosqueName = state.mosqueName,
                                                    lectures = state.lectures,
                                                    backgroundUrl = visualSettings.backgrounds["lectures"],
                                                    assetRepository = assetRepository,
                                                )
                                            } else {
                                                mainFallback()
                                            }
                                        }
                                        // Transactions is the only section checked for null rather
                                        // than emptiness, because it uses one summary instead of a
                                        // list.
                                        DisplaySection.TRANSACTIONS -> {
                                            if (state.financeSummary != null) {
                                                TransactionsDisplay(
                                                    financeSummary = state.financeSummary,
                                                    mosqueName = state.mosqueName,
                                                    backgroundUrl = visualSettings.backgrounds["transactions"],
                                                    assetRepository = assetRepository,
                                                )
                                            } else {
                                                mainFallback()
                                            }
                                        }
                                        DisplaySection.CAMPAIGN -> {
                                            if (state.campaigns.isNotEmpty()) {
                                                CampaignDisplay(
                                                    campaigns = state.campaigns,
                                                    mosqueName = state.mosqueName,
                                                    assetRepository = assetRepository,
                                                    backgroundUrl = visualSettings.backgrounds["campaign"],
                                                )
                                            } else {
                                                mainFallback()
                                            }
                                        }
                                        DisplaySection.VIDEO -> {
                                            // Like the gallery, videos are filtered from the same
                                            // shared asset list, so one asset list feeds both
                                            // sections.
                                            val videos = state.assets.filter(AssetFilters::isVideoAsset)
                                            if (videos.isNotEmpty()) {
                                                VideoDisplay(
                                                    videoAssets = videos,
                                                    assetRepository = assetRepository,
                                                )
                                            } else {
                                                mainFallback()
                                            }
                                        }
                                        // MAIN has no data check, so it always renders the main
                                        // screen.
                                        DisplaySection.MAIN -> mainFallback()
                                    }
                                }
                            }
                        }
                    }

                    // Marquee band — hanya tampil saat ActiveMode.Main
                    val marqueeText = remember(state.marquees) {
                        // The text is rejoined only when the marquee list changes by equals. For
                        // example, items with the texts "A" and "B" become "A     •     B".
                        state.marquees.joinToString("     •     ") { it.text }
                    }
                    // The band is left out in the timed prayer modes and whenever the joined text
                    // is empty or whitespace only, which includes an empty marquee list.
                    if (state.activeMode is ActiveMode.Main && marqueeText.isNotBlank()) {
                        TvMarqueeBar(text = marqueeText)
                    }
                } // end Column
                } // end ProvideTvTheme
            }
        }
    } // end Box
}

/**
 * Shown for the Loading state: a centred spinner over the same background as the host, so the
 * first frame does not flash a different colour.
 */
@Composable
private fun LoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize().background(BgMain),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = BrandTeal)
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Memuat data masjid...",
                color = TextSecondary,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shown for the Error state with a fixed title above the message text. A null onRetry hides the
 * retry button entirely.
 */
@Composable
private fun ErrorScreen(message: String, onRetry: (() -> Unit)?) {
    Box(
        modifier = Modifier.fillMaxSize().background(BgMain),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Tidak dapat memuat data",
                color = TextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = message,
                color = TextSecondary,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
            // The spacer sits inside the check, so without a button there is no extra empty space
            // under the message.
            if (onRetry != null) {
                Spacer(modifier = Modifier.height(32.dp))
                Button(onClick = onRetry) {
                    Text(
                        text = "Coba Lagi",
                        fontSize = 18.sp,
                    )
                }
            }
        }
    }
}
