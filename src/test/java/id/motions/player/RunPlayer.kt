package id.motions.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder

import id.motions.player.core.PlayerService
import id.motions.player.data.local.DatabaseModule
import id.motions.player.data.network.PlayerApiHolder
import id.motions.player.data.work.PlayerSyncWorker

import java.io.File
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

import kotlin.system.exitProcess

import kotlinx.coroutines.runBlocking

import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way a device does, with Robolectric as the host: PlayerApplication, then
 * MainActivity on a TV-sized screen. Not a test (surefire's name patterns leave it out); run it
 * with the README's start command, which passes these system properties:
 *
 *   player.url      the server's base URL, saved through the settings store as Settings saves it
 *   player.code     optional pairing code, typed into the pairing screen when it shows
 *   player.seconds  how long to run
 *   player.png      where the screenshot taken at the end goes
 *
 * It prints the texts on screen whenever they change. As the host it also does what Android would:
 * it starts the foreground service the app asks for, and runs the periodic sync worker once the app
 * has scheduled it.
 */
object RunPlayer {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(PlayerSession::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerSession {
    @get:Rule val compose = createEmptyComposeRule()

    private val app: PlayerApplication get() = ApplicationProvider.getApplicationContext()
    private var service: ServiceController<PlayerService>? = null
    private var workerRan = false

    private fun log(message: String) = println("[${LocalTime.now().truncatedTo(ChronoUnit.SECONDS)}] $message")

    @Test
    fun run() {
        val url = System.getProperty("player.url") ?: error("player.url is not set")
        val code = System.getProperty("player.code").orEmpty()
        val seconds = System.getProperty("player.seconds", "60").toLong()
        val png = File(System.getProperty("player.png", "target/player-screen.png")).absoluteFile

        app.settingsStore.saveBaseUrl(url)
        PlayerApiHolder.refresh()
        log("base URL ${app.settingsStore.baseUrl()}, paired: ${app.pairingStore.isPaired()}")

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.autoAdvance = false
            var shown = emptyList<String>()
            var typed = false
            val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
            while (System.currentTimeMillis() < end) {
                val started = System.currentTimeMillis()
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
                compose.mainClock.advanceTimeBy(1_000)
                compose.waitForIdle()
                startRequestedService()
                runScheduledSync()

                val texts = screenTexts()
                if (texts != shown) {
                    log("screen: " + texts.joinToString(" | "))
                    shown = texts
                }
                if (code.isNotEmpty() && !typed && "Pasangkan Perangkat" in texts) {
                    log("typing pairing code $code")
                    compose.onNode(hasSetTextAction()).performTextInput(code)
                    compose.waitForIdle()
                    compose.onNode(hasText("Pasangkan") and hasClickAction())
                        .performSemanticsAction(SemanticsActions.OnClick)
                    typed = true
                }
                Thread.sleep((1_000 - (System.currentTimeMillis() - started)).coerceAtLeast(0))
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.parentFile?.mkdirs()
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            log("screenshot saved to $png")
        }
        service?.destroy()
    }

    /** The host starts the service the app asked for, and stops it when the app stops it. */
    private fun startRequestedService() {
        val shadowApp = shadowOf(app)
        shadowApp.nextStartedService?.let { intent ->
            if (service == null) {
                log("host: starting ${intent.component?.shortClassName}")
                service = Robolectric.buildService(PlayerService::class.java, intent).create().startCommand(0, 1)
            }
        }
        shadowApp.nextStoppedService?.let {
            log("host: stopping ${it.component?.shortClassName}")
            service?.destroy()
            service = null
        }
    }

    /** Once the app has scheduled its periodic sync, the host runs the worker one time. */
    private fun runScheduledSync() {
        if (workerRan || service == null) return
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("motions_player_periodic_sync").get()
        if (work.none { it.state == WorkInfo.State.ENQUEUED }) return
        workerRan = true
        val result = runBlocking { TestListenableWorkerBuilder<PlayerSyncWorker>(app).build().doWork() }
        val cached = runBlocking { DatabaseModule.db.assetCacheDao().allOrderByLastUsedAsc().size }
        log("host: periodic sync worker ran: $result, $cached assets in the cache")
    }

    private fun screenTexts(): List<String> {
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotBlank()) texts += it.text }
            node.children.forEach(::collect)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
        return texts
    }
}
