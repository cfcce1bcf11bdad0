/*
 * Renders DisplayHost with a view model already synced from MockWebServer through syncedViewModel,
 * then checks the Main screen. The clock is stepped by hand, one second at a time, until the
 * mosque name appears. The tests check today's five times with the imsak and syuruq line, and that
 * the screen is still shown after 45 minutes.
 */
package id.motions.player.ui.display

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText

import id.motions.player.TestSupport
import id.motions.player.syncedViewModel

import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 4: in Main mode the screen shows the mosque and today's prayer times. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MainScreenTest {
    /**
     * The activity rule has order 0, so it is in place before the compose rule at order 1 uses it.
     */
    @get:Rule(order = 0) val activity = TestSupport.componentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val server = MockWebServer()

    @After fun tearDown() = server.shutdown()

    private fun showMainScreen() {
        val vm = syncedViewModel(server, TestSupport.syncData())
        // With auto-advance off, each step moves the clock one second, the length of the display's
        // tick.
        compose.mainClock.autoAdvance = false
        compose.setContent { DisplayHost(viewModel = vm, onUnpaired = {}) }
        compose.waitUntil(5_000) {
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodesWithText("Masjid Al-Ikhlas").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test fun mainModeShowsMosqueAndFivePrayerTimes() {
        showMainScreen()
        listOf("04:31", "12:02", "15:17", "18:05", "19:14").forEach { compose.onNodeWithText(it).assertExists() }
        // Imsak at 04:21 is 10 minutes before the 04:31 Subuh shown above.
        compose.onNodeWithText("Imsak 04:21   •   Syuruq 05:50").assertExists()
    }

    /** The burn-in drift moves the screen every 10 minutes, to the left and up from the third on. */
    @Test fun mainScreenStaysUpAsTheBurnInDriftMoves() {
        showMainScreen()
        // Forty-five one-minute steps pass the drift points at 10, 20, 30 and 40 minutes.
        repeat(45) { compose.mainClock.advanceTimeBy(60_000) }
        compose.onNodeWithText("Masjid Al-Ikhlas").assertExists()
    }
}
