/*
 * Compose tests for the display's prayer modes and sections. The first renders DisplayHost and
 * checks the countdown with its single tone, using ShadowToneGenerator. The second checks that
 * Main mode rotates through each section that has content. The last two render CampaignDisplay and
 * VideoDisplay on their own, to check a campaign list shrinking mid-rotation and a lone video
 * looping. The tests turn off auto-advance and step the clock by hand, so mode changes and slide
 * timers move only when a test moves them.
 */
package id.motions.player.ui.display

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText

import id.motions.player.TestSupport
import id.motions.player.TestSupport.jakartaTime
import id.motions.player.data.network.dto.AssetDto
import id.motions.player.data.network.dto.CampaignDto
import id.motions.player.syncedViewModel

import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToneGenerator

/** Jobs 5 and 6: prayer modes with their tones, and content rotation in Main mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PrayerModesTest {
    @get:Rule(order = 0) val activity = TestSupport.componentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val server = MockWebServer()

    @After fun tearDown() = server.shutdown()

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun beforeAdzanCountdownSoundsThePreAdzanToneOnce() {
        // The five times are built by TestSupport.jakartaTime from offsets. The assertions show
        // that the third row, Ashar, is the one counted down to.
        val times = listOf(jakartaTime(-300), jakartaTime(-200), jakartaTime(5), jakartaTime(200), jakartaTime(300))
        val data = TestSupport.syncData(
            times = times,
            prayerSettings = """{"before_adzan_countdown":10}""",
            extra = ""","player_settings":{"audio":{"pre_adzan":"beep","volume":80}}""",
        )
        val vm = syncedViewModel(server, data)
        compose.mainClock.autoAdvance = false
        compose.setContent { DisplayHost(viewModel = vm, onUnpaired = {}) }
        compose.waitUntil(5_000) {
            compose.mainClock.advanceTimeBy(1_000)
            shows("Menjelang Adzan")
        }
        // Three more seconds of ticks must not sound the tone again.
        compose.mainClock.advanceTimeBy(3_000)
        assertTrue(shows("Ashar"))
        // The substring match accepts any countdown value that starts with "00:0".
        assertTrue(compose.onAllNodesWithText("00:0", substring = true).fetchSemanticsNodes().isNotEmpty())
        // Exactly one tone has been played.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test fun mainModeRotatesThroughEachSectionWithContent() {
        val extra = """,
            "player_settings":{"layout":{"sections":{"main":true,"lectures":true,"transactions":true,"campaign":true},
              "intervals":{"main":5,"lectures":5,"transactions":5,"campaign":5}}},
            "marquees":[{"id":1,"text":"Selamat datang","priority":1}],
            "lectures":[{"id":1,"title":"Tafsir Al-Quran","starts_at":"2026-12-18 19:30:00","ends_at":"2026-12-18 21:00:00"}],
            "finance_summary":{"total_balance":1500000,"period":"2026-12"},
            "campaigns":[{"id":1,"title":"Renovasi Atap","target_amount":100000000,"collected":2500000,"percent":25}],
            "announcements":[{"id":1,"title":"Kerja bakti","body":"Ahad pagi","published_at":"2026-12-17 08:00:00"}],
            "events":[{"id":1,"title":"Maulid","starts_at":"2026-12-20 19:30:00"}]"""
        val vm = syncedViewModel(server, TestSupport.syncData(extra = extra))
        compose.mainClock.autoAdvance = false
        compose.setContent { DisplayHost(viewModel = vm, onUnpaired = {}) }
        val headers = listOf("Jadwal Kajian", "Transparansi Keuangan", "Kampanye Donasi", "Pengumuman", "Kegiatan")
        val seen = mutableListOf<String>()
        // 75 one-second steps give the rotation time to reach every section.
        repeat(75) {
            compose.mainClock.advanceTimeBy(1_000)
            // A header is added only the first time it appears, so seen records the order of first
            // appearance.
            headers.filter { it !in seen && shows(it) }.forEach { seen += it }
        }
        // Comparing against headers checks both that every section shows and the order they show
        // in.
        assertEquals(headers, seen)
        assertTrue(shows("Selamat datang"))
    }

    /** A sync that shortens the campaign list while a later slide shows keeps the display up. */
    @Test fun campaignListShortenedOnALaterSlideShowsTheNewList() {
        // Holding the list in Compose state means that assigning it later recomposes
        // CampaignDisplay.
        var campaigns by mutableStateOf((1..3).map { CampaignDto(it, "Kampanye $it") })
        compose.mainClock.autoAdvance = false
        compose.setContent { CampaignDisplay(campaigns = campaigns, mosqueName = "Masjid Al-Ikhlas") }
        // After 17 s the rotation has reached the third campaign.
        compose.mainClock.advanceTimeBy(17_000)
        assertTrue(shows("Kampanye 3"))
        // The list shrinks to one item while the slide index still points past its end.
        campaigns = listOf(CampaignDto(9, "Renovasi Atap"))
        compose.waitForIdle()
        // Ten 100-ms steps let the recomposition settle.
        repeat(10) { compose.mainClock.advanceTimeBy(100) }
        assertTrue(shows("Renovasi Atap"))
    }

    /** A lone video plays again when it ends instead of leaving the section on its last frame. */
    @Test fun singleVideoLoops() {
        lateinit var root: View
        compose.setContent {
            // The host view is captured so the VideoView created by VideoDisplay can be found in
            // the view tree.
            root = LocalView.current
            // Passing a null assetRepository means no cache lookup is made.
            VideoDisplay(listOf(AssetDto(1, "video", "https://cdn.example/khutbah.mp4")), assetRepository = null)
        }
        // A depth-first search that returns the first VideoView found, or null.
        fun find(view: View): VideoView? = view as? VideoView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The video's address is resolved on Dispatchers.IO, which waitForIdle does not wait for.
        compose.waitUntil(5_000) { find(root) != null }
        // The test hands its own MediaPlayer to the prepared listener, then checks that the
        // listener set it to loop.
        val player = MediaPlayer()
        shadowOf(find(root)!!).onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
    }
}
