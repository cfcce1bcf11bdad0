package id.motions.player.core

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Kiosk lockdown via Lock Task Mode
 *
 * Mode kiosk:
 *   - Jika aplikasi adalah Device Owner → Lock Task Mode ON (kiosk ketat)
 *   - Jika bukan Device Owner → fallback ke Immersive Fullscreen saja
 */
object KioskManager {

    private const val TAG = "KioskManager"

    /** Default PIN kiosk. */
    const val DEFAULT_KIOSK_PIN: String = "1234"

    /**
     * Aktifkan kiosk mode.
     *
     * Langkah:
     * 1. Apply Immersive Fullscreen (hide system bars)
     * 2. Jika Device Owner → permit self + startLockTask
     * 3. Jika bukan Device Owner → cukup immersive saja
     *
     * @param activity Activity yang menjadi kiosk host
     */
    fun enterKiosk(activity: Activity) {
        applyImmersiveFullscreen(activity)

        // Lock task is used only when the app is device owner; otherwise only the immersive mode
        // applied above stays in force.
        if (shouldUseLockTask(activity)) {
            // The package must be allowlisted before startLockTask. Without the allowlist the call
            // falls back to screen pinning, which the user can leave.
            prepareLockTaskAsDeviceOwner(activity)
            try {
                // A failure here is only logged, and the immersive fullscreen already applied
                // remains.
                activity.startLockTask()
                Log.i(TAG, "Lock Task Mode aktif (device owner).")
            } catch (e: Exception) {
                Log.w(TAG, "startLockTask gagal meski device owner: ${e.message}")
            }
        } else {
            Log.i(TAG, "Bukan device owner — fallback immersive fullscreen.")
        }
    }

    /**
     * Keluar dari kiosk mode: hentikan lock task dan tampilkan kembali system bars.
     */
    fun exitKiosk(activity: Activity) {
        try {
            // This throws when lock task is not active; that case is ignored on purpose.
            activity.stopLockTask()
        } catch (e: Exception) {
            // Lock task mungkin belum aktif — tidak masalah
        }
        // Tampilkan kembali system bars
        val controller = getInsetsController(activity)
        controller.show(WindowInsetsCompat.Type.systemBars())
        Log.i(TAG, "Kiosk mode keluar.")
    }

    /**
     * Apakah Lock Task Mode dipakai?
     * True hanya jika app adalah Device Owner.
     */
    fun shouldUseLockTask(context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        return dpm.isDeviceOwnerApp(context.packageName)
    }

    /**
     * Apakah app saat ini bisa masuk Lock Task Mode (setelah LockTaskPermitted disetel).
     */
    fun isLockTaskPermitted(context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        return dpm.isLockTaskPermitted(context.packageName)
    }

    // ─── Internal ────────────────────────────────────────────────────────────

    private fun prepareLockTaskAsDeviceOwner(context: Context) {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Both policy calls need the admin component of the device owner. A SecurityException
        // leaves that setting unchanged and is only logged.
        val admin = ComponentName(context, PlayerDeviceAdminReceiver::class.java)

        // Whitelist paket ini untuk Lock Task Mode
        try {
            dpm.setLockTaskPackages(admin, arrayOf(context.packageName))
            Log.i(TAG, "setLockTaskPackages berhasil untuk: ${context.packageName}")
        } catch (e: SecurityException) {
            Log.w(TAG, "setLockTaskPackages gagal (SecurityException): ${e.message}")
        }

        // API 28+: nonaktifkan semua fitur lock task (kiosk ketat)
        // Nilai = 0 berarti tidak ada fitur yang diizinkan (phone, globalactions, dll)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                dpm.setLockTaskFeatures(admin, DevicePolicyManager.LOCK_TASK_FEATURE_NONE)
                Log.i(TAG, "setLockTaskFeatures NONE diterapkan (kiosk ketat).")
            } catch (e: SecurityException) {
                Log.w(TAG, "setLockTaskFeatures gagal (SecurityException): ${e.message}")
            }
        }
    }

    /**
     * Terapkan immersive fullscreen: sembunyikan status bar dan navigation bar.
     * System bars hanya muncul sementara saat di-swipe.
     */
    fun applyImmersiveFullscreen(activity: Activity) {
        val controller = getInsetsController(activity)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // A swipe shows the bars briefly, and they hide again on their own.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun getInsetsController(activity: Activity): WindowInsetsControllerCompat {
        return WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    }

    /**
     * Verifikasi PIN input dengan PIN yang diharapkan.
     * @param input PIN yang dimasukkan operator
     * @param expected PIN yang diharapkan
     */
    fun isValidPin(input: String, expected: String = DEFAULT_KIOSK_PIN): Boolean =
        input == expected
}
