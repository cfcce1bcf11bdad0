/*
 * Persists pairing state (device token, paired flag, internal id and name) in one
 * SharedPreferences instance opened lazily on first use. Opening tries an encrypted file keyed by
 * a Keystore master key. If that fails, it deletes the file and retries once, and if the retry
 * also fails it uses a plain private file under a separate name. Every accessor uses that single
 * instance.
 */
package id.motions.player.data.store

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.io.File

class PairingStore(private val context: Context) {

    companion object {
        private const val PREFS_FILE = "motions_secure_prefs"
        private const val KEY_TOKEN = "device_token"
        private const val KEY_PAIRED = "is_paired"
        private const val KEY_DEVICE_ID_INTERNAL = "device_id_internal"
        private const val KEY_DEVICE_NAME = "device_name"
    }

    /**
     * The lazy delegate puts off the Keystore and file work until the first read or write. Its
     * default synchronized mode means concurrent first calls open the store only once.
     */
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
            // 1) Hapus blob EncryptedSharedPreferences.
            // 2) Buat ulang master key dan EncryptedSharedPreferences baru.
            try {
                // The old file is deleted before the retry, so the retry starts from an empty
                // store and any saved token or device info is lost.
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
                // Masih gagal -> fallback ke SharedPreferences biasa.
                context.getSharedPreferences("${PREFS_FILE}_fallback", Context.MODE_PRIVATE)
            }
        }
    }

    /**
     * Hapus file EncryptedSharedPreferences.
     * Android 7.0+ (API 24) pakai deleteSharedPreferences; di bawahnya hapus manual + delete file.
     */
    private fun deletePrefsFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(PREFS_FILE)
        } else {
            // Below API 24 there is no deleteSharedPreferences, so the keys are cleared with a
            // synchronous commit before the XML file itself is deleted.
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().clear().commit()
            File(context.applicationInfo.dataDir, "shared_prefs/$PREFS_FILE.xml").delete()
        }
    }

    /**
     * Simpan token perangkat setelah pairing berhasil.
     */
    fun saveToken(token: String) {
        // The token and the paired flag go in one edit, so they are written together. apply is
        // asynchronous and returns before the disk write.
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putBoolean(KEY_PAIRED, true)
            .apply()
    }

    /**
     * Simpan info perangkat yang terpasang.
     */
    fun saveDeviceInfo(internalId: Int, name: String) {
        prefs.edit()
            .putInt(KEY_DEVICE_ID_INTERNAL, internalId)
            .putString(KEY_DEVICE_NAME, name)
            .apply()
    }

    /**
     * Baca token perangkat.
     */
    fun readToken(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * Cek apakah perangkat sudah pernah dipairing.
     */
    fun isPaired(): Boolean = prefs.getBoolean(KEY_PAIRED, false)

    /**
     * ID internal device.
     * -1 jika belum disimpan.
     */
    fun readInternalDeviceId(): Int = prefs.getInt(KEY_DEVICE_ID_INTERNAL, -1)

    /**
     * Nama device.
     */
    fun readDeviceName(): String? = prefs.getString(KEY_DEVICE_NAME, null)

    /**
     * Hapus semua data pairing (reset / unpair).
     */
    fun clear() {
        // This removes every key, including the device id and name, so isPaired then returns false
        // and readInternalDeviceId returns -1.
        prefs.edit().clear().apply()
    }
}
