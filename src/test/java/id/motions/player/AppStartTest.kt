/*
 * Launches MainActivity under Robolectric on a landscape TV-sized screen and checks which start-up
 * path it takes, based on whether a pairing token is stored. Each test begins with fresh in-memory
 * state and a MockWebServer that the app is pointed at. The paired case queues one full-sync reply
 * so the display can show the mosque name.
 */
package id.motions.player

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario

import id.motions.player.core.PlayerService

import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 1: the app comes up unpaired on the pairing screen, or paired on the display. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class AppStartTest {
    /**
     * An empty rule is enough, because ActivityScenario launches the activity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = MockWebServer()

    @Before fun setUp() {
        TestSupport.freshState()
        server.start()
        TestSupport.pointAt(server)
    }

    @After fun tearDown() = server.shutdown()

    @Test fun unpairedStartShowsPairingScreen() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Pasangkan Perangkat").assertExists()
            // An unpaired start must not request any service.
            assertEquals(null, shadowOf(TestSupport.app).nextStartedService)
        }
    }

    @Test fun pairedStartShowsDisplayAndStartsService() {
        TestSupport.app.pairingStore.saveToken("tok")
        server.enqueue(TestSupport.json(TestSupport.fullSync()))
        ActivityScenario.launch(MainActivity::class.java).use {
            // The clock is moved by hand, one second per check, until the mosque name from the
            // queued sync appears or 5 seconds of real time have passed.
            compose.mainClock.autoAdvance = false
            compose.waitUntil(5_000) {
                compose.mainClock.advanceTimeBy(1_000)
                runCatching { compose.onNodeWithText("Masjid Al-Ikhlas").assertExists() }.isSuccess
            }
            // The service start request the activity made while running paired.
            val started = shadowOf(TestSupport.app).nextStartedService
            assertEquals(PlayerService::class.java.name, started.component?.className)
        }
    }
}
