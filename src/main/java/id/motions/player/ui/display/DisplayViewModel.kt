package id.motions.player.ui.display

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import id.motions.player.core.ActiveMode
import id.motions.player.core.DaySchedule
import id.motions.player.core.FridayHelper
import id.motions.player.core.GalleryTiming
import id.motions.player.core.ModeSelector
import id.motions.player.core.PrayerEngine
import id.motions.player.core.SectionRotator
import id.motions.player.data.local.mapper.toFullSyncData
import id.motions.player.data.network.DisplayRepository
import id.motions.player.data.network.SyncResult
import id.motions.player.data.network.dto.AssetFilters
import id.motions.player.data.network.dto.FullSyncData

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Orchestrates the TV display.
 *
 * On start:   immediately fires [DisplayRepository.sync]. Shows spinner until data is available.
 * After sync: shows the prayer schedule; rechecks every 10 min via a recurring loop.
 * On 401:     flags [unauthorized]; emits [DisplayUiState.Error] with isUnauthorized=true when nothing is cached.
 * On error:   if cached data exists, keeps showing it (silent); otherwise shows error screen.
 */
class DisplayViewModel(
    private val repository: DisplayRepository,
) : ViewModel() {

    companion object {
        private const val REFRESH_INTERVAL_MS  = 600_000L  // 10 min — between syncs
        private const val RETRY_DELAY_MS       = 30_000L   // 30s — while waiting for an initial success
    }

    private var cachedData: FullSyncData? = null
    private var cachedSchedule: DaySchedule? = null
    private var lastScheduleDate: String? = null
    // Incremented each second while in Main mode; reset on each transition into Main.
    private var rotationElapsedSecs: Int = 0
    // True after the first successful or unchanged sync; until then the data is marked stale.
    private var syncedThisSession: Boolean = false
    // Tracked across ticks to detect Main-mode entry transitions.
    private var wasInMainMode: Boolean = false

    private val _uiState = MutableStateFlow<DisplayUiState>(DisplayUiState.Loading)
    val uiState: StateFlow<DisplayUiState> = _uiState.asStateFlow()

    private val _unauthorized = MutableStateFlow(false)
    val unauthorized: StateFlow<Boolean> = _unauthorized.asStateFlow()

    init {
        observeRoomConfig()
        startSyncLoop()
    }

    /**
     * Watches the local Room cache and rebuilds the schedule and UI state whenever a cached
     * config is emitted.
     */
    private fun observeRoomConfig() {
        viewModelScope.launch {
            repository.observeConfig().collect { row ->
                if (row != null) {
                    val data = row.toFullSyncData()
                    cachedData = data
                    // The stale label follows whether a sync has succeeded yet in this session, so
                    // a config restored from Room at startup is labelled stale until the network
                    // confirms it.
                    recomputeSchedule(data, Date(), stale = !syncedThisSession)
                }
            }
        }
    }

    /**
     * Drives only the *recheck* cadence — fires the first sync at t=0, then waits
     * [REFRESH_INTERVAL_MS] after a successful sync or [RETRY_DELAY_MS] otherwise before firing
     * again. It does not compute a [DisplayUiState] itself; [observeRoomConfig] covers that.
     */
    private fun startSyncLoop() {
        viewModelScope.launch {
            doSync()
            while (true) {
                // The wait is chosen after each attempt: 30 s until one sync has succeeded or
                // returned unchanged this session, then 10 min. A later failure keeps the 10 min
                // cadence because syncedThisSession is never cleared.
                delay(if (syncedThisSession) REFRESH_INTERVAL_MS else RETRY_DELAY_MS)
                doSync()
            }
        }
    }

    /**
     * Runs one sync. New data reaches the UI through [observeRoomConfig]; errors are surfaced via
     * [unauthorized] and, only while nothing is cached, an error screen.
     */
    private suspend fun doSync() {
        // Success and Unchanged publish nothing here; the UI only updates when the repository's
        // observed config emits.
        when (val result = repository.sync()) {
            is SyncResult.Success -> {
                syncedThisSession = true
            }
            is SyncResult.Unchanged -> {
                syncedThisSession = true
            }
            is SyncResult.Unauthorized -> {
                _unauthorized.value = true
                // With a cached config the display keeps running and only the unauthorized flag
                // changes, so the pairing prompt must be driven by that flag.
                if (cachedData == null) {
                    _uiState.value = DisplayUiState.Error(
                        message = "Sesi berakhir. Silakan pasangkan ulang perangkat.",
                        isUnauthorized = true,
                    )
                }
            }
            is SyncResult.NetworkError -> {
                if (cachedData == null) {
                    _uiState.value = DisplayUiState.Error(
                        message = "Menunggu sinkronisasi… periksa koneksi jaringan.\n\n${result.message}",
                    )
                }
                // Cached copy keeps showing; nothing to rebuild.
            }
            is SyncResult.ParseError -> {
                if (cachedData == null) {
                    _uiState.value = DisplayUiState.Error(
                        message = result.message,
                    )
                }
            }
        }
    }

    /**
     * Called externally each second to update [DisplayUiState.Ready.activeMode] + rotation.
     *
     * The rotation ticker runs ONLY while in Main mode. On the transition INTO Main
     * it resets to 0 so the next Main window always begins with the first section, never
     * mid-rotation from hours of other windows. While in other modes it does not increment.
     */
    fun tick() {
        // Nothing is rendered from tick until the cache has emitted at least once; before that the
        // Loading or Error state stays as set.
        val data = cachedData ?: return

        val now = Date()
        // This offset can differ from schedule.utcOffsetHours, which recomputeSchedule uses for
        // lastScheduleDate. If they disagree around midnight, todayStr never matches and every
        // tick rebuilds the schedule instead of rendering.
        val offsetHours = resolveOffsetHours(data.mosque.timezone, data.mosque.longitude)
        // Shifting the instant by the offset and reading fields in a UTC calendar gives the
        // mosque's wall-clock date regardless of the device's own timezone; e.g. 17:30 UTC at +7
        // reads as 00:30 the next day.
        val localMs = now.time + offsetHours * 3_600_000L
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = localMs
        val todayStr = buildString {
            append(cal[Calendar.YEAR].toString().padStart(4, '0'))
            append('-')
            append((cal[Calendar.MONTH] + 1).toString().padStart(2, '0'))
            append('-')
            append(cal[Calendar.DAY_OF_MONTH].toString().padStart(2, '0'))
        }

        // On a date change this tick only rebuilds and returns; recomputeSchedule publishes the
        // Ready state itself, so the frame is not skipped.
        if (todayStr != lastScheduleDate) {
            // Local date changed — rebuild the schedule for the new day.
            recomputeSchedule(data, now, stale = !syncedThisSession)
            // Returning here means the rotation counter does not advance on the midnight tick.
            return
        }

        // A null schedule means PrayerEngine.compute rejected the coordinates and an Error state
        // is showing; ticks leave it in place.
        val schedule = cachedSchedule ?: return
        val settings = data.prayerSettings

        val nowSecs = PrayerEngine.nowToLocalSeconds(now, schedule.utcOffsetHours)
        val mode = ModeSelector.select(
            schedule       = schedule,
            nowSecs        = nowSecs,
            beforeAdzanCountdown = settings.beforeAdzanCountdown,
            prayerSilentDuration = settings.prayerSilentDuration,
        )

        val isNowMain = mode is ActiveMode.Main

        if (isNowMain) {
            // Entering Main restarts at 0; a tick already in Main adds one second. Outside Main
            // the counter is frozen and wasInMainMode becomes false, so the next entry resets.
            if (!wasInMainMode) {
                // Just transitioned INTO Main — reset so we always start with the first section.
                rotationElapsedSecs = 0
            } else {
                // Already in Main — advance one second.
                rotationElapsedSecs++
            }
        }
        // else: not in Main → do NOT increment; on next transition INTO Main(reset → 0)
        wasInMainMode = isNowMain

        // Recompute rotation plan from effective layout (Friday override).
        val isFriday = FridayHelper.isFriday(now, data.mosque.timezone, schedule.utcOffsetHours)
        // A Friday without its own layout falls back to the normal layout.
        val effectiveLayout = if (isFriday)
            data.playerSettings.fridayLayout ?: data.playerSettings.layout
        else
            data.playerSettings.layout

        val images = data.assets.filter { AssetFilters.isGalleryImage(it) }
        val videos = data.assets.filter { AssetFilters.isVideoAsset(it) }
        val plan = SectionRotator.buildPlan(
            layout            = effectiveLayout,
            galleryCount      = images.size,
            hasLectures       = data.lectures.isNotEmpty(),
            hasTransactions   = data.financeSummary != null,
            hasCampaigns      = data.campaigns.isNotEmpty(),
            hasVideo          = videos.isNotEmpty(),
            hasAnnouncements  = data.announcements.isNotEmpty(),
            hasEvents         = data.events.isNotEmpty(),
        )
        val activeSection = SectionRotator.sectionAt(plan, rotationElapsedSecs)
        // Slide duration depends on the filtered image count, not all assets, so it matches what
        // the gallery section actually cycles through.
        val gallerySlideMs = GalleryTiming.gallerySlideMs(effectiveLayout.intervals.imageGallery, images.size)

        _uiState.value = DisplayUiState.Ready(
            mosqueName            = data.mosque.name,
            schedule              = schedule,
            activeMode            = mode,
            nowSecs               = nowSecs,
            marquees              = data.marquees.filter { it.isActive }.sortedByDescending { it.priority },
            syncData              = data,
            playerSettings        = data.playerSettings,
            isStale               = !syncedThisSession,
            layoutPlan            = plan,
            activeSection         = activeSection,
            rotationElapsed       = rotationElapsedSecs,
            gallerySlideMs        = gallerySlideMs,
            isFriday              = isFriday,
            assets                = data.assets,
            lectures              = data.lectures,
            fridayKhutbahStart    = data.prayerSettings.fridayKhutbahStart,
            dutyToday             = data.dutyToday,
            campaigns             = data.campaigns,
            financeSummary        = data.financeSummary,
            announcements         = data.announcements,
            events                = data.events,
        )
    }

    /** Call when user taps "Coba Lagi" on an Error screen. */
    fun retry() {
        // Runs one sync outside the loop without resetting its delay; it can overlap a sync the
        // loop starts at the same moment.
        viewModelScope.launch { doSync() }
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private fun recomputeSchedule(data: FullSyncData, now: Date, stale: Boolean = false) {
        val schedule = PrayerEngine.compute(
            settings     = data.prayerSettings,
            lat          = data.mosque.latitude,
            lng          = data.mosque.longitude,
            overrides    = data.prayerOverrides,
            now          = now,
            timezone     = data.mosque.timezone,
        )
        // A null schedule is treated as missing coordinates and replaces any Ready state, even
        // when cached data exists.
        if (schedule == null) {
            // Dropped so the next tick keeps the Error instead of showing the old schedule.
            cachedSchedule = null
            _uiState.value = DisplayUiState.Error(
                message  = "Koordinat masjid belum diatur. Hubungi admin.",
            )
            return
        }
        // Reuse the offset already resolved inside PrayerEngine.compute rather than
        // resolveOffsetHours, so the tracked date matches the computed prayer times.
        val offsetHours = schedule.utcOffsetHours

        // Track the mosque's local date for midnight-crossing detection
        val localMs = now.time + offsetHours * 3_600_000L
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = localMs
        lastScheduleDate = buildString {
            append(cal[Calendar.YEAR].toString().padStart(4, '0'))
            append('-')
            append((cal[Calendar.MONTH] + 1).toString().padStart(2, '0'))
            append('-')
            append(cal[Calendar.DAY_OF_MONTH].toString().padStart(2, '0'))
        }

        cachedSchedule = schedule
        val settings = data.prayerSettings
        val nowSecs = PrayerEngine.nowToLocalSeconds(now, schedule.utcOffsetHours)
        val mode = ModeSelector.select(
            schedule       = schedule,
            nowSecs        = nowSecs,
            beforeAdzanCountdown = settings.beforeAdzanCountdown,
            prayerSilentDuration = settings.prayerSilentDuration,
        )

        // If first render lands in Main mode, start at section 0
        val isNowMain = mode is ActiveMode.Main
        // Unlike tick, this never increments; it only resets when entering Main, so a rebuild
        // triggered mid-Main (new config or a sync landing) keeps the current rotation position.
        if (isNowMain && !wasInMainMode) rotationElapsedSecs = 0
        wasInMainMode = isNowMain

        val isFriday = FridayHelper.isFriday(now, data.mosque.timezone, schedule.utcOffsetHours)
        val effectiveLayout = if (isFriday)
            data.playerSettings.fridayLayout ?: data.playerSettings.layout
        else
            data.playerSettings.layout

        val images = data.assets.filter { AssetFilters.isGalleryImage(it) }
        val videos = data.assets.filter { AssetFilters.isVideoAsset(it) }
        val plan = SectionRotator.buildPlan(
            layout            = effectiveLayout,
            galleryCount      = images.size,
            hasLectures       = data.lectures.isNotEmpty(),
            hasTransactions   = data.financeSummary != null,
            hasCampaigns      = data.campaigns.isNotEmpty(),
            hasVideo          = videos.isNotEmpty(),
            hasAnnouncements  = data.announcements.isNotEmpty(),
            hasEvents         = data.events.isNotEmpty(),
        )
        val activeSection = SectionRotator.sectionAt(plan, rotationElapsedSecs)
        val gallerySlideMs = GalleryTiming.gallerySlideMs(effectiveLayout.intervals.imageGallery, images.size)

        _uiState.value = DisplayUiState.Ready(
            mosqueName            = data.mosque.name,
            schedule              = schedule,
            activeMode            = mode,
            nowSecs               = nowSecs,
            marquees              = data.marquees.filter { it.isActive }.sortedByDescending { it.priority },
            syncData              = data,
            playerSettings        = data.playerSettings,
            isStale               = stale,
            layoutPlan            = plan,
            activeSection         = activeSection,
            rotationElapsed       = rotationElapsedSecs,
            gallerySlideMs        = gallerySlideMs,
            isFriday              = isFriday,
            assets                = data.assets,
            lectures              = data.lectures,
            fridayKhutbahStart    = data.prayerSettings.fridayKhutbahStart,
            dutyToday             = data.dutyToday,
            campaigns             = data.campaigns,
            financeSummary        = data.financeSummary,
            announcements         = data.announcements,
            events                = data.events,
        )
    }

    /**
     * Resolve the mosque's UTC offset in hours. Derives from the IANA timezone string so
     * WIB (UTC+7), WITA (UTC+8), and WIT (UTC+9) are handled without coordinate
     * heuristics. Falls back to longitude when no usable timezone is configured.
     */
    private fun resolveOffsetHours(timezone: String?, lng: Double?): Int {
        // TimeZone.getTimeZone returns the "GMT" zone for any ID it cannot resolve, so a result of
        // "GMT" only counts when the configured string really was "GMT"; a misspelled zone
        // therefore falls through to the longitude heuristic instead of silently becoming UTC+0.
        if (timezone != null && timezone.isNotBlank()) {
            val tz = TimeZone.getTimeZone(timezone)
            if (tz.id != "GMT" || timezone.equals("GMT", ignoreCase = true)) {
                // rawOffset ignores daylight saving and integer division drops fractional offsets,
                // e.g. a +5:30 zone yields 19_800_000 / 3_600_000 = 5. Only whole-hour, DST-free
                // zones come out exact.
                return tz.rawOffset / 3_600_000
            }
        }
        // Fallback: coordinate heuristic for locations without a timezone string
        return when {
            // With neither a usable zone nor a longitude, UTC+7 is assumed. Boundaries: longitude
            // 114.9 gives 7, 115.0 gives 8, 127.0 gives 9.
            lng == null  -> 7
            lng < 115.0  -> 7   // WIB
            lng < 127.0  -> 8   // WITA
            else         -> 9   // WIT
        }
    }

    // ── Factory ──────────────────────────────────────────────────────────────

    class Factory(private val repository: DisplayRepository) : ViewModelProvider.Factory {
        /**
         * The factory returns DisplayViewModel whatever modelClass is requested; it must only be
         * asked for that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DisplayViewModel(repository) as T
    }
}
