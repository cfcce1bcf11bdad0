/*
 * Checks pairing with a six-digit code both through MainActivity's Compose screen and by calling
 * PairingRepository directly. The UI tests launch the activity with ActivityScenario, turn off the
 * clock's auto-advance and step it by hand while polling for the expected text. The server's
 * queued responses must match the request order: the pair call first, then the display's full
 * sync. The direct tests check that each kind of failure gives a distinct result and leaves the
 * device unpaired.
 */
package id.motions.player.data.network

import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario

import id.motions.player.MainActivity
import id.motions.player.TestSupport
import id.motions.player.TestSupport.json
import id.motions.player.TestSupport.pairBody

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 2: pairing with a 6-digit code. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PairingTest {
    /**
     * The rule starts empty because each test launches its own activity with ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = MockWebServer()

    @Before fun setUp() {
        // This resets the stored state; the returned database is not used here.
        TestSupport.freshState()
        server.start()
        TestSupport.pointAt(server)
    }

    @After fun tearDown() = server.shutdown()

    @Test fun typedCodePairsAndOpensTheDisplay() {
        server.enqueue(json(pairBody))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("482913")
            compose.onNodeWithText("Pasangkan").performClick()
            // Auto-advance is turned off after the click, so the loop below moves the clock 100 ms
            // per poll.
            compose.mainClock.autoAdvance = false
            compose.waitUntil(5_000) {
                compose.mainClock.advanceTimeBy(100)
                // assertDoesNotExist throws while the pairing screen is still shown, so
                // runCatching turns it into a yes or no for waitUntil.
                runCatching { compose.onNodeWithText("Pasangkan Perangkat").assertDoesNotExist() }.isSuccess
            }
        }
        val request = server.takeRequest()
        assertEquals("/api/v1/player/pair", request.path)
        // The code is sent as a JSON string field.
        assertEquals(true, request.body.readUtf8().contains("\"code\":\"482913\""))
        assertEquals("tok-123", TestSupport.app.pairingStore.readToken())
        assertEquals("TV Utama", TestSupport.app.pairingStore.readDeviceName())
    }

    /**
     * Reports whether any node shows the text, without throwing when none does.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun typeCodeAndPair(code: String) {
        compose.onNode(hasSetTextAction()).performTextInput(code)
        TestSupport.press(compose, "Pasangkan")
    }

    @Test fun refusedTokenReturnsToPairingAndANewPairingHolds() {
        // The pair call succeeds, then the display's first sync is refused with a 401.
        server.enqueue(json(pairBody))
        server.enqueue(json("""{"message":"Unauthenticated."}""", 401))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            typeCodeAndPair("482913")
            // Waiting for both requests makes sure the pairing screen seen is the one after the
            // 401, not the one from before pairing.
            compose.waitUntil(5_000) { TestSupport.step(compose); shows("Pasangkan Perangkat") && server.requestCount == 2 }
            assertFalse(TestSupport.app.pairingStore.isPaired())

            // A second pairing, this time with a working full sync, must stay on the display.
            server.enqueue(json(pairBody))
            server.enqueue(json(TestSupport.fullSync()))
            typeCodeAndPair("482913")
            compose.waitUntil(5_000) { TestSupport.step(compose); shows("Masjid Al-Ikhlas") }
            // Extra clock steps check that the display does not fall back to pairing once shown.
            repeat(3) { TestSupport.step(compose) }
            assertTrue(shows("Masjid Al-Ikhlas"))
        }
    }

    /** After a refused code the hidden field takes focus again, so the remote's digits reach it. */
    @Test fun refusedCodeShowsTheMessageAndTheCodeFieldTakesFocusAgain() {
        // The 422 carries a message for the code field, which the screen is expected to show word
        // for word.
        server.enqueue(json("""{"message":"Invalid","errors":{"code":["Kode pairing sudah kedaluwarsa."]}}""", 422))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            typeCodeAndPair("482913")
            compose.waitUntil(5_000) { TestSupport.step(compose); shows("Kode pairing sudah kedaluwarsa.") }
            compose.onNode(hasSetTextAction()).assertIsFocused()
        }
    }

    /**
     * Builds a new repository on each call, using the server that TestSupport.pointAt set.
     */
    private fun pair(): PairingResult = runBlocking {
        val store = TestSupport.app.pairingStore
        PairingRepository(TestSupport.app, { PlayerApiHolder.api }, store).pair("000000")
    }

    @Test fun refusedAndFailedPairingsAreToldApart() {
        server.enqueue(json("""{"message":"Invalid","errors":{"code":["Kode pairing sudah kedaluwarsa."]}}""", 422))
        assertEquals(PairingResult.ApiError("Kode pairing sudah kedaluwarsa."), pair())

        // A 422 body that is not JSON gives the generic invalid-code message.
        server.enqueue(json("<html>oops</html>", 422))
        assertEquals(PairingResult.ApiError("Kode pairing tidak valid atau kedaluwarsa."), pair())

        server.enqueue(json("{}", 503))
        // A 503 gives a server error message that names the status.
        assertEquals(PairingResult.ApiError("Kesalahan server (503). Coba lagi."), pair())

        // With the server down the call cannot connect, which gives a NetworkError, and nothing is
        // stored.
        server.shutdown()
        val result = pair()
        assertEquals(PairingResult.NetworkError::class, result::class)
        assertFalse(TestSupport.app.pairingStore.isPaired())
    }
}
