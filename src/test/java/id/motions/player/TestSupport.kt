package id.motions.player

import android.content.Context

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper

import id.motions.player.data.local.DatabaseModule
import id.motions.player.data.local.PlayerDatabase
import id.motions.player.data.network.PlayerApiHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

/** Shared set-up for tests that run the app as PlayerApplication joins it. */
object TestSupport {

    val app: PlayerApplication get() = ApplicationProvider.getApplicationContext()

    /**
     * Robolectric keeps singletons across tests: each test gets its own in-memory database and a
     * synchronous test WorkManager.
     */
    fun freshState(): PlayerDatabase {
        val context: Context = app
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        val db = Room.inMemoryDatabaseBuilder(context, PlayerDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        DatabaseModule.setForTest(db)
        return db
    }

    /**
     * Library manifests are not merged, so the ComponentActivity that createComposeRule launches is
     * registered here; give this rule a lower order than the compose rule.
     */
    fun componentActivity(): org.junit.rules.TestRule = org.junit.rules.TestRule { base, _ ->
        object : org.junit.runners.model.Statement() {
            override fun evaluate() {
                org.robolectric.Shadows.shadowOf(app.packageManager).addActivityIfNotPresent(
                    android.content.ComponentName(app, androidx.activity.ComponentActivity::class.java),
                )
                base.evaluate()
            }
        }
    }

    /** Points the app at [server] as an operator does in Settings: the store, then a rebuilt API. */
    fun pointAt(server: MockWebServer) {
        app.settingsStore.saveBaseUrl(server.url("/").toString())
        PlayerApiHolder.refresh()
    }

    /**
     * Five taps in the top-right corner open the kiosk PIN dialog, where [pin] is entered. The
     * dialog polls its lockout for ever, so the clock is advanced by hand from the fifth tap on.
     * A text field in a dialog never idles under Robolectric with a screen size qualifier
     * (robolectric#8460): tests that open the dialog keep the default screen.
     */
    fun enterKioskPin(compose: ComposeTestRule, pin: String, taps: Int = 5) {
        repeat(taps) {
            compose.onAllNodes(isRoot())[0].performTouchInput { click(Offset(width - 20f, 20f)) }
        }
        step(compose)
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextReplacement(pin)
        press(compose, "Masuk")
    }

    /** Presses the button labelled [label] and lets the screen settle, on a clock advanced by hand. */
    fun press(compose: ComposeTestRule, label: String) {
        step(compose)
        compose.onNode(hasText(label) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        step(compose)
    }

    fun step(compose: ComposeTestRule) {
        compose.mainClock.advanceTimeBy(200)
        compose.waitForIdle()
    }

    /** The server's reply to a pairing with a valid code. */
    val pairBody = """{"message":"ok","data":{"token":"tok-123","token_type":"Bearer",
        "device":{"id":5,"name":"TV Utama","device_id":"abc","status":"active"}}}"""

    fun json(body: String, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    /** Today's date and "HH:MM" [minutesFromNow] ahead in UTC+7 (Asia/Jakarta, no DST). */
    fun jakartaDate(): String = format("yyyy-MM-dd", Date())

    fun jakartaTime(minutesFromNow: Int): String =
        format("HH:mm", Date(System.currentTimeMillis() + minutesFromNow * 60_000L))

    private fun format(pattern: String, date: Date): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+7") }.format(date)

    /**
     * Sync data for a mosque in Jakarta whose times today are overridden with [times] (fajr,
     * dhuhr, asr, maghrib, isha); [extra] adds further top-level keys of FullSyncData.
     */
    fun syncData(
        times: List<String> = listOf("04:31", "12:02", "15:17", "18:05", "19:14"),
        prayerSettings: String = """{"before_adzan_countdown":0,"imsak_enabled":true,"syuruq_enabled":true}""",
        extra: String = "",
        name: String = "Masjid Al-Ikhlas",
    ): String {
        val (fajr, dhuhr, asr, maghrib, isha) = times
        return """{"mosque":{"id":7,"name":"$name","latitude":-6.2,"longitude":106.8,"timezone":"Asia/Jakarta"},
            "prayer_settings":$prayerSettings,
            "prayer_overrides":[{"override_date":"${jakartaDate()}","fajr":"$fajr","sunrise":"05:50",
              "dhuhr":"$dhuhr","asr":"$asr","maghrib":"$maghrib","isha":"$isha"}]$extra}"""
    }

    fun fullSync(data: String = syncData(), syncedAt: String = "2026-12-18T04:00:00Z"): String =
        """{"data":$data,"synced_at":"$syncedAt"}"""
}

/** Runs the main looper until [condition] holds, for code that resumes on Dispatchers.Main. */
fun awaitMain(timeoutMs: Long = 5_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A DisplayViewModel as MainActivity builds it, whose first sync returns [data]. */
fun syncedViewModel(server: okhttp3.mockwebserver.MockWebServer, data: String): id.motions.player.ui.display.DisplayViewModel {
    val db = TestSupport.freshState()
    server.start()
    TestSupport.pointAt(server)
    TestSupport.app.pairingStore.saveToken("tok")
    server.enqueue(TestSupport.json(TestSupport.fullSync(data)))
    val repository = id.motions.player.data.network.DisplayRepository(
        { id.motions.player.data.network.PlayerApiHolder.api },
        TestSupport.app.pairingStore,
        db.mosqueConfigDao(),
    )
    return id.motions.player.ui.display.DisplayViewModel(repository)
}
