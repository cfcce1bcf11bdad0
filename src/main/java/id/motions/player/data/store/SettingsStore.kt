package id.motions.player.data.store

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import id.motions.player.BuildConfig
import java.io.File

/**
 * Penyimpanan aman untuk konfigurasi yang bisa diubah admin:
 * - [baseUrl]: alamat server API.
 * - [pin]: PIN pengaman masuk ke menu pengaturan kiosk.
 *
 * Disimpan terenkripsi (key di Android Keystore) seperti [PairingStore].
 * Kalau pembuatan gagal, file di-reset dan dicoba ulang; kalau masih gagal, fallback biasa.
 */
class SettingsStore(private val context: Context) {

    companion object {
        private const val PREFS_FILE = "motions_settings_prefs"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_KIOSK_PIN = "kiosk_pin"

        /** PIN bawaan pabrik. */
        const val DEFAULT_PIN = "1234"

        /** Validasi format URL sebelum disimpan. */
        fun isValidUrl(url: String): Boolean {
            // Checks the trimmed form, but saveBaseUrl passes the untrimmed string to
            // normalizeUrl, which trims again itself.
            val trimmed = url.trim()
            if (trimmed.isEmpty()) return false
            if (trimmed.contains(' ')) return false
            // Only the scheme prefix is checked; host and path are not validated.
            return trimmed.startsWith("http://") || trimmed.startsWith("https://")
        }

        /** Normalisasi: hapus slash di ujung lalu pastikan berakhiran /api/v1. */
        fun normalizeUrl(url: String): String {
            var clean = url.trim().trimEnd('/')
            if (!clean.endsWith("/api/v1")) {
                clean += "/api/v1"
            }
            return clean
        }

        /** Validasi PIN: minimal 4 digit, maksimal 8 digit angka. */
        fun isValidNewPin(pin: String): Boolean {
            // Uses Char.isDigit, which also accepts non-ASCII Unicode digits, not just 0–9.
            return pin.length in 4..8 && pin.all { it.isDigit() }
        }
    }

    private val prefs: SharedPreferences by lazy {
        createEncryptedPrefs()
    }

    private fun createEncryptedPrefs(): SharedPreferences {
        return try {
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            EncryptedSharedPreferences.create(
                PREFS_FILE,
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (_: Exception) {
            try {
                // Same recovery as PairingStore: delete the unreadable file, then retry with the
                // current key.
                deletePrefsFile()
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                EncryptedSharedPreferences.create(
                    PREFS_FILE,
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (_: Exception) {
                // Unencrypted fallback; URL and PIN saved earlier are not carried over, so reads
                // return the defaults.
                context.getSharedPreferences("${PREFS_FILE}_fallback", Context.MODE_PRIVATE)
            }
        }
    }

    private fun deletePrefsFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(PREFS_FILE)
        } else {
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().clear().commit()
            File(context.applicationInfo.dataDir, "shared_prefs/$PREFS_FILE.xml").delete()
        }
    }

    // ---------- Base URL ----------

    /**
     * Base URL aktif. Kalau belum disimpan atau kosong, mengembalikan
     * URL bawaan (emulator 10.0.2.2).
     */
    fun baseUrl(): String {
        val saved = prefs.getString(KEY_BASE_URL, null)
        // A blank saved value is treated the same as a missing one and falls back to the default.
        return saved.takeUnless { it.isNullOrBlank() }
            ?: BuildConfig.BASE_URL
    }

    /** Simpan URL baru (sudah dinormalisasi). Lempar IllegalArgumentException kalau format salah. */
    fun saveBaseUrl(url: String) {
        require(isValidUrl(url)) { "URL tidak valid: harus dimulai dengan http:// atau https://" }
        val normalized = normalizeUrl(url)
        prefs.edit().putString(KEY_BASE_URL, normalized).apply()
    }

    /** Hapus URL tersimpan agar kembali ke bawaan. */
    fun resetBaseUrl() {
        prefs.edit().remove(KEY_BASE_URL).apply()
    }

    // ---------- PIN kiosk ----------

    /** PIN saat ini. Kalau belum pernah diganti, mengembalikan [DEFAULT_PIN]. */
    fun pin(): String = prefs.getString(KEY_KIOSK_PIN, null) ?: DEFAULT_PIN

    /** Simpan PIN baru. Lempar IllegalArgumentException kalau PIN tidak valid. */
    fun savePin(pin: String) {
        require(isValidNewPin(pin)) { "PIN tidak valid: harus 4\u20138 digit angka." }
        prefs.edit().putString(KEY_KIOSK_PIN, pin).apply()
    }

    /** Kembalikan PIN ke bawaan pabrik [DEFAULT_PIN]. */
    fun resetPin() {
        prefs.edit().remove(KEY_KIOSK_PIN).apply()
    }

    /** Reset semua pengaturan (URL + PIN) ke bawaan. */
    fun resetAll() {
        // Removes both keys, so baseUrl() and pin() go back to their built-in defaults.
        prefs.edit().clear().apply()
    }
}
