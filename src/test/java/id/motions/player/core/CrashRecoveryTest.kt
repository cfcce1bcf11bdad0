/*
 * Checks crash recovery: the default uncaught-exception handler writes crash.log and sets an alarm
 * that relaunches MainActivity. The relaunch delay grows with a crash count kept in the
 * "motions_crash_recovery" preferences. crash() drives the handler while a SecurityManager turns
 * its process exit into a caught exception, and restartDelay() reads the scheduled alarm back.
 */
package id.motions.player.core

import android.app.AlarmManager
import android.content.Context
import android.os.SystemClock

import id.motions.player.MainActivity
import id.motions.player.TestSupport

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 11: an uncaught exception is logged to crash.log and a restart is scheduled with backoff. */
@RunWith(RobolectricTestRunner::class)
class CrashRecoveryTest {
    private val app = TestSupport.app
    private val prefs = app.getSharedPreferences("motions_crash_recovery", Context.MODE_PRIVATE)

    /** Sends [error] to the default handler; the process exit at its end is refused and caught. */
    private fun crash(error: Throwable) {
        // Permission checks are allowed so that only exit is refused; without this the handler's
        // exit would end the test JVM.
        val exitRefused = object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission) = Unit
        }
        System.setSecurityManager(exitRefused)
        try {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), error)
        } catch (expected: SecurityException) {
        } finally {
            // Removed again in finally, even if the handler fails, so the JVM can exit normally
            // afterwards.
            System.setSecurityManager(null)
        }
    }

    private fun restartDelay(): Long {
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        assertEquals(MainActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        // The test compares exact values, which relies on the elapsed clock not moving between
        // scheduling the alarm and this read.
        return alarm.triggerAtTime - SystemClock.elapsedRealtime()
    }

    @Test fun installedHandlerLogsTheCrashAndSchedulesARestart() {
        crash(IllegalStateException("layar macet"))
        val log = File(app.filesDir, "crash.log").readText()
        assertTrue(log, log.contains("=== CRASH #1 at"))
        assertTrue(log.contains("Exception: java.lang.IllegalStateException: layar macet"))
        // A first crash waits 2 s, the same as restartDelayMs(1) below.
        assertEquals(2_000L, restartDelay())
    }

    @Test fun backoffGrowsWithTheCountAndResetsAfterStableMinutes() {
        // Crash counts 1–2 wait 2 s, 3–4 wait 10 s and 5 waits 60 s.
        assertEquals(listOf(2_000L, 2_000L, 10_000L, 10_000L, 60_000L), (1..5).map { CrashRecovery.restartDelayMs(it) })

        // Count 4 with the last crash one minute ago: the new crash makes the count 5 (60 s), so
        // one minute is too short for a reset.
        prefs.edit().putInt("crash_count", 4).putLong("last_crash_ms", System.currentTimeMillis() - 60_000).commit()
        // Installed alone, so no earlier handler counts the crash again.
        Thread.setDefaultUncaughtExceptionHandler(null)
        CrashRecovery.install(app)
        crash(RuntimeException("lagi"))
        assertEquals(5, prefs.getInt("crash_count", 0))
        assertEquals(60_000L, restartDelay())

        // After four minutes since the last crash, install() resets the count to 0.
        prefs.edit().putLong("last_crash_ms", System.currentTimeMillis() - 4 * 60_000).commit()
        CrashRecovery.install(app)
        assertEquals(0, prefs.getInt("crash_count", -1))
    }
}
