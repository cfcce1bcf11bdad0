package id.motions.player.ui.settings

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager

import id.motions.player.MainActivity
import id.motions.player.TestSupport
import id.motions.player.data.network.PlayerApiHolder
import id.motions.player.data.work.WorkManagerModule

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.annotation.GraphicsMode

/** Job 10: Settings changes the server URL and the PIN, and re-pairs the device. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    private val settings get() = TestSupport.app.settingsStore
    private val pairing get() = TestSupport.app.pairingStore

    @Before fun setUp() {
        TestSupport.freshState()
        server.start()
    }

    @After fun tearDown() = server.shutdown()

    @Test fun newUrlIsSavedNormalisedAndTheApiRebuilt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            TestSupport.enterKioskPin(compose, "1234")
            val url = server.url("/").toString().trimEnd('/')
            compose.onNode(hasSetTextAction() and hasText("URL Server")).performTextReplacement(url)
            TestSupport.press(compose, "Simpan")
            compose.onNodeWithText("Pengaturan tersimpan.").assertExists()
            assertEquals("$url/api/v1", settings.baseUrl())
        }
        server.enqueue(MockResponse().setResponseCode(204))
        runBlocking { PlayerApiHolder.api.heartbeat() }
        assertEquals("/api/v1/player/heartbeat", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
    }

    /**
     * With real drawing, as the app runs: the pairing form stays up after the re-pair (its hidden
     * code field, focused when the form shows, must not be laid out at zero size) and pairs again.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun confirmedRepairClearsPairingCancelsSyncAndShowsPairing() {
        pairing.saveToken("tok")
        WorkManagerModule.schedulePeriodicSync(TestSupport.app)
        TestSupport.pointAt(server)
        server.enqueue(TestSupport.json(TestSupport.fullSync()))
        ActivityScenario.launch(MainActivity::class.java).use {
            TestSupport.enterKioskPin(compose, "1234")
            compose.mainClock.autoAdvance = false
            TestSupport.press(compose, "Pasangkan Ulang")
            TestSupport.press(compose, "Ya, Pasangkan Ulang")
            repeat(15) { TestSupport.step(compose) }
            compose.onNodeWithText("Pasangkan Perangkat").assertExists()
            assertFalse(pairing.isPaired())
            val work = WorkManager.getInstance(TestSupport.app)
                .getWorkInfosForUniqueWork("motions_player_periodic_sync").get()
            assertEquals(listOf(WorkInfo.State.CANCELLED), work.map { it.state })

            server.enqueue(TestSupport.json(TestSupport.pairBody))
            server.enqueue(TestSupport.json(TestSupport.fullSync()))
            compose.onNode(hasSetTextAction()).performTextInput("123456")
            TestSupport.press(compose, "Pasangkan")
            compose.waitUntil(5_000) {
                TestSupport.step(compose)
                compose.onAllNodesWithText("Masjid Al-Ikhlas").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test fun invalidInputKeepsEverythingUnsavedAndCancelKeepsPairing() {
        pairing.saveToken("tok")
        val vm = SettingsViewModel(settings, pairing, TestSupport.app)
        val before = settings.baseUrl()

        vm.onBaseUrlChange("ftp://masjid.example")
        vm.onPinChange("5678")
        vm.onPinConfirmChange("5678")
        vm.save()
        assertEquals("URL tidak valid. Contoh: http://192.168.1.10:8000", vm.uiState.value.baseUrlError)
        assertEquals(before to "1234", settings.baseUrl() to settings.pin())

        vm.onBaseUrlChange("http://127.0.0.1:8000")
        vm.onPinConfirmChange("5679")
        vm.save()
        assertEquals("PIN dan konfirmasi PIN tidak cocok.", vm.uiState.value.pinError)
        assertEquals(before to "1234", settings.baseUrl() to settings.pin())
        assertFalse(vm.uiState.value.justSaved)

        vm.requestRepair()
        vm.cancelRepair()
        assertFalse(vm.uiState.value.showRepairConfirm)
        assertFalse(vm.navigateToPairing.value)
        assertTrue(pairing.isPaired())
    }
}
