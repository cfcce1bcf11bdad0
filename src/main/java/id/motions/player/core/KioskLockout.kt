package id.motions.player.core

import android.os.SystemClock

/**
 * Rate-limiter PIN kiosk exit
 *
 * Mencegah brute-force PIN dengan lockout 30 detik setelah 5 percobaan gagal.
 * Lockout dilacak menggunakan [SystemClock.elapsedRealtime] agar tahan clock skew.
 *
 * Penggunaan:
 * ```
 * val lockout = KioskLockout()
 * if (lockout.isLockedNow()) { show "retry dalam ${lockout.remainingLockSecs()}s" }
 * else {
 *     if (!pinCorrect) lockout.registerFailure()
 *     else lockout.reset()
 * }
 * ```
 */
class KioskLockout(
    val maxFailures: Int = MAX_FAILURES,
    val lockoutDurationSecs: Int = LOCKOUT_DURATION_SECS,
    // Jam dalam detik; bisa diganti untuk unit test
    val clock: () -> Long = { SystemClock.elapsedRealtime() / 1000L }
) {
    // The counter is not cleared when a lockout ends. After the limit, each further failure starts
    // a new 30 s lockout until reset() is called.
    private var failureCount = 0
    private var lockoutStartSecs = -1L

    /** Nilai default batas percobaan gagal dan durasi lockout. */
    companion object {
        const val MAX_FAILURES = 5
        const val LOCKOUT_DURATION_SECS = 30
    }

    /** Daftarkan 1x percobaan PIN yang salah. */
    fun registerFailure() {
        failureCount++
        if (failureCount >= maxFailures) {
            // The lockout starts at the moment the limit is reached.
            lockoutStartSecs = clock()
        }
    }

    /** Apakah sedang dalam masa lockout? */
    fun isLockedNow(): Boolean {
        if (lockoutStartSecs < 0) return false
        // With a start at 100 s and a duration of 30 s, the lock holds through 129 s and ends at
        // 130 s.
        return (clock() - lockoutStartSecs) < lockoutDurationSecs
    }

    /** Sisa detik lockout. 0 jika tidak lockout. */
    fun remainingLockSecs(): Int {
        if (lockoutStartSecs < 0) return 0
        val elapsed = clock() - lockoutStartSecs
        if (elapsed >= lockoutDurationSecs) return 0
        // With a start at 100 s and the clock at 112 s, this returns 18.
        return (lockoutDurationSecs - elapsed).coerceAtLeast(0L).toInt()
    }

    /** Reset hitungan gagal dan lockout. */
    fun reset() {
        failureCount = 0
        lockoutStartSecs = -1L
    }

    /** Jumlah percobaan gagal saat ini. */
    val currentFailureCount: Int get() = failureCount
}
