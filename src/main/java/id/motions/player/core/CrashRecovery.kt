package id.motions.player.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import id.motions.player.MainActivity
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess

/**
 * Crash recovery dengan exponential backoff
 *
 * Dipasang sebagai UncaughtExceptionHandler global.
 * Ketika crash terjadi:
 *   1. Tulis crash log ke crash.log (rolling, 128 KB max)
 *   2. Jadwalkan restart via AlarmManager dengan backoff
 *   3. Panggil handler asli lalu hentikan proses
 *
 * Backoff strategy (berdasarkan jumlah crash dalam sesi):
 *   1-2 crash  → 2 detik
 *   3-4 crash  → 10 detik
 *   5+ crash   → 60 detik
 *
 * Crash counter di-reset saat install jika crash terakhir lebih dari 3 menit lalu.
 */
object CrashRecovery {

    private const val TAG = "CrashRecovery"
    private const val PREFS_CRASH = "motions_crash_recovery"
    private const val KEY_CRASH_COUNT = "crash_count"
    private const val KEY_LAST_CRASH_MS = "last_crash_ms"
    private const val CRASH_LOG_FILE = "crash.log"
    private const val MAX_LOG_BYTES = 128 * 1024L // 128 KB
    private const val WINDOW_MS = 3 * 60 * 1000L  // reset counter jika stabil 3 menit

    private const val DELAY_FAST_MS = 2_000L
    private const val DELAY_MEDIUM_MS = 10_000L
    private const val DELAY_SLOW_MS = 60_000L

    /**
     * Pasang UncaughtExceptionHandler global.
     */
    fun install(context: Context) {
        // The application context is kept because the handler stays installed for the whole
        // process, longer than any activity passed in.
        val appContext = context.applicationContext
        // This runs before the new handler is set. A start more than three minutes after the last
        // recorded crash begins counting from zero again; with no crash recorded the stored 0
        // makes the gap large, so the count is reset.
        maybeResetCounter(appContext)

        // The existing handler is captured before it is replaced, so the platform or any earlier
        // handler still receives the crash.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

        // Whatever handleCrash does, the finally block forwards to the previous handler and then
        // exits with status 2. The process never keeps running after an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                handleCrash(appContext, thread, throwable)
            } catch (e: Exception) {
                Log.e(TAG, "Error dalam crash handler: ${e.message}")
            } finally {
                // Selalu panggil handler asli
                previousHandler?.uncaughtException(thread, throwable)
                // Hentikan proses setelah handler asli selesai
                exitProcess(2)
            }
        }
        Log.i(TAG, "CrashRecovery handler terpasang.")
    }

    /**
     * Hitung delay restart berdasarkan jumlah crash.
     */
    fun restartDelayMs(crashCount: Int): Long = when {
        // Counts 1 and 2 wait 2 s, 3 and 4 wait 10 s, and 5 or more wait 60 s. A count of 0 or
        // below also gets the fast delay.
        crashCount <= 2 -> DELAY_FAST_MS
        crashCount <= 4 -> DELAY_MEDIUM_MS
        else -> DELAY_SLOW_MS
    }

    /**
     * Kebijakan restart: selalu restart, backoff naik sampai 60 detik.
     */
    fun shouldRestart(crashCount: Int): Boolean = true

    // ─── Internal ────────────────────────────────────────────────────────────

    private fun handleCrash(context: Context, thread: Thread, throwable: Throwable) {
        val prefs = crashPrefs(context)
        // The first crash after a reset stores 1.
        val crashCount = prefs.getInt(KEY_CRASH_COUNT, 0) + 1
        val nowMs = System.currentTimeMillis()

        // commit() writes synchronously. The process exits right after this, so an asynchronous
        // apply() might never reach disk.
        prefs.edit()
            .putInt(KEY_CRASH_COUNT, crashCount)
            .putLong(KEY_LAST_CRASH_MS, nowMs)
            .commit()

        // The log is written before the restart is scheduled. Its own IOException is caught, so
        // the restart is still scheduled.
        writeCrashLog(context, thread, throwable, crashCount, nowMs)

        val delayMs = restartDelayMs(crashCount)
        Log.w(TAG, "Crash #$crashCount — restart dalam ${delayMs}ms. Thread: ${thread.name}")

        scheduleRestart(context, delayMs)
    }

    private fun writeCrashLog(
        context: Context,
        thread: Thread,
        throwable: Throwable,
        crashCount: Int,
        nowMs: Long
    ) {
        try {
            val logFile = File(context.filesDir, CRASH_LOG_FILE)
            // The size is only checked before appending, so the file can pass 128 KB by one entry.
            // Only one backup name is used.
            if (logFile.exists() && logFile.length() > MAX_LOG_BYTES) {
                // Simple rolling: rename ke .bak lalu buat baru
                logFile.renameTo(File(context.filesDir, "$CRASH_LOG_FILE.bak"))
            }

            // Locale.US keeps the digits ASCII whatever the device locale is. The time is shown in
            // the device's default zone.
            val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .format(Date(nowMs))

            val entry = buildString {
                appendLine("=== CRASH #$crashCount at $timestamp ===")
                appendLine("Thread: ${thread.name}")
                appendLine("Exception: ${throwable.javaClass.name}: ${throwable.message}")
                appendLine("Stacktrace:")
                // The trace is cut to 30 frames, and 10 for the direct cause, to keep each entry
                // small. Causes deeper than one level are not written.
                throwable.stackTrace.take(30).forEach { appendLine("  at $it") }
                throwable.cause?.let { cause ->
                    appendLine("Caused by: ${cause.javaClass.name}: ${cause.message}")
                    cause.stackTrace.take(10).forEach { appendLine("  at $it") }
                }
                appendLine()
            }
            logFile.appendText(entry, Charsets.UTF_8)
        } catch (e: IOException) {
            Log.e(TAG, "Gagal tulis crash.log: ${e.message}")
        }
    }

    private fun scheduleRestart(context: Context, delayMs: Long) {
        // elapsedRealtime matches ELAPSED_REALTIME_WAKEUP and is not affected by wall-clock
        // changes.
        val triggerAtMs = SystemClock.elapsedRealtime() + delayMs
        val restartIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the context is not an activity. CLEAR_TASK starts the
            // activity in a fresh task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // A fixed request code together with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
        // repeated crashes leave a single pending restart alarm.
        val pi = PendingIntent.getActivity(
            context,
            0xC8A5,
            restartIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Jendela 1 detik cukup untuk backoff restart
        am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMs, 1000L, pi)
    }

    /**
     * Reset crash counter jika proses sudah stabil 3 menit terakhir.
     * Dipanggil saat install() — artinya proses baru saja dimulai ulang.
     */
    private fun maybeResetCounter(context: Context) {
        val prefs = crashPrefs(context)
        val lastCrashMs = prefs.getLong(KEY_LAST_CRASH_MS, 0L)
        val nowMs = System.currentTimeMillis()
        // This compares wall-clock times; a stored value of 0 always passes.
        if (nowMs - lastCrashMs > WINDOW_MS) {
            // apply() is enough here because the process keeps running.
            prefs.edit().putInt(KEY_CRASH_COUNT, 0).apply()
            Log.d(TAG, "Crash counter di-reset (proses hidup stabil).")
        }
    }

    private fun crashPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_CRASH, Context.MODE_PRIVATE)
}
