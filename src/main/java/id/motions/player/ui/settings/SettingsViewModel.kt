/*
 * Backs the settings screen: SettingsUiState holds the editable fields, validation errors and
 * read-only device info, and SettingsViewModel publishes it as a StateFlow seeded once from
 * SettingsStore and PairingStore. Field edits only change in-memory state; save() validates the
 * URL and optional PIN, writes them through SettingsStore and refreshes PlayerApiHolder when the
 * stored URL changes. Repair navigation and kiosk exit are one-shot boolean StateFlows that stay
 * true until the screen calls the matching handled callback.
 */
package id.motions.player.ui.settings

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import id.motions.player.BuildConfig
import id.motions.player.data.network.PlayerApiHolder
import id.motions.player.data.store.PairingStore
import id.motions.player.data.store.SettingsStore
import id.motions.player.data.work.WorkManagerModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * State UI layar pengaturan.
 *
 * `baseUrlField` adalah isi field input yang bisa diketik bebas tanpa mengubah URL
 * tersimpan. `activeBaseUrl` adalah URL yang sudah benar-benar tersimpan.
 */
data class SettingsUiState(
    val baseUrlField: String = "",
    val pinField: String = "",
    val pinConfirmField: String = "",
    val baseUrlError: String? = null,
    val isCleartextField: Boolean = false,
    val pinError: String? = null,
    /** Menyala setelah simpan berhasil, padam setelah dikonsumsi. */
    val justSaved: Boolean = false,
    val showRepairConfirm: Boolean = false,
    val activeBaseUrl: String = "",
    val androidId: String = "",
    val appVersion: String = "",
    val isPaired: Boolean = false,
    val deviceName: String? = null,
)

/**
 * ViewModel layar pengaturan. Juga jembatan navigasi ke layar pairing saat user
 * mengonfirmasi Repair.
 */
class SettingsViewModel(
    private val settingsStore: SettingsStore,
    private val pairingStore: PairingStore,
    private val appContext: Context,
) : ViewModel() {

    class Factory(
        private val settingsStore: SettingsStore,
        private val pairingStore: PairingStore,
        private val appContext: Context,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and a SettingsViewModel is returned for every request, so the
         * unchecked cast holds only when this factory is asked for SettingsViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SettingsViewModel(settingsStore, pairingStore, appContext) as T
        }
    }

    /**
     * loadInitialState runs during construction, so the stores are read once; later store changes
     * are not picked up by this instance except through save().
     */
    private val _uiState = MutableStateFlow(loadInitialState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /** Dipicu setelah repair dikonfirmasi. */
    private val _navigateToPairing = MutableStateFlow(false)
    val navigateToPairing: StateFlow<Boolean> = _navigateToPairing.asStateFlow()

    private fun loadInitialState(): SettingsUiState {
        val savedUrl = settingsStore.baseUrl()
        // A null ANDROID_ID and any exception from the lookup both become "N/A", so construction
        // never fails on this value.
        val androidId = try {
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
                ?: "N/A"
        } catch (e: Exception) {
            "N/A"
        }
        return SettingsUiState(
            baseUrlField = savedUrl,
            activeBaseUrl = savedUrl,
            isCleartextField = savedUrl.startsWith("http://"),
            androidId = androidId,
            appVersion = BuildConfig.VERSION_NAME,
            isPaired = pairingStore.isPaired(),
            deviceName = pairingStore.readDeviceName(),
        )
    }

    fun onBaseUrlChange(value: String) {
        // Tandai URL cleartext (http://) sambil mengetik.
        val trimmed = value.trim()
        // The untrimmed text is kept in the field while the cleartext check uses the trimmed text;
        // clearing justSaved and the URL error hides stale feedback once the user edits.
        _uiState.update {
            it.copy(
                baseUrlField = value,
                baseUrlError = null,
                isCleartextField = trimmed.startsWith("http://"),
                justSaved = false,
            )
        }
    }

    fun onPinChange(value: String) {
        // Batasi ke digit saja agar input PIN tidak menerima karakter lain.
        val digitsOnly = value.filter { it.isDigit() }.take(8)
        _uiState.update { it.copy(pinField = digitsOnly, pinError = null, justSaved = false) }
    }

    fun onPinConfirmChange(value: String) {
        val digitsOnly = value.filter { it.isDigit() }.take(8)
        _uiState.update {
            it.copy(pinConfirmField = digitsOnly, pinError = null, justSaved = false)
        }
    }

    /**
     * Validasi lalu simpan URL, dan PIN jika diisi. Memicu re-provisi PlayerApi
     * jika URL benar-benar berubah. Pesan error disimpan di baseUrlError/pinError.
     */
    fun save() {
        // Validation reads this snapshot; error messages are written through update so concurrent
        // field changes are not overwritten.
        val state = _uiState.value
        var hasError = false

        // --- Validasi & simpan URL ---
        val urlInput = state.baseUrlField.trim()
        // A bad URL does not return early, so URL and PIN errors can be shown together.
        if (!SettingsStore.isValidUrl(urlInput)) {
            _uiState.update {
                it.copy(baseUrlError = "URL tidak valid. Contoh: http://192.168.1.10:8000")
            }
            hasError = true
        }

        // --- Validasi & simpan PIN (hanya jika salah satu terisi) ---
        val pinInput = state.pinField.trim()
        val pinConfirmInput = state.pinConfirmField.trim()
        // When both PIN fields are empty the stored PIN is left untouched.
        if (pinInput.isNotEmpty() || pinConfirmInput.isNotEmpty()) {
            when {
                !SettingsStore.isValidNewPin(pinInput) -> {
                    _uiState.update {
                        it.copy(pinError = "PIN harus 4\u20138 digit angka.")
                    }
                    hasError = true
                }

                // Reached only when the first PIN is valid, e.g. "1234" with confirmation "123"
                // reports a mismatch.
                pinInput != pinConfirmInput -> {
                    _uiState.update {
                        it.copy(pinError = "PIN dan konfirmasi PIN tidak cocok.")
                    }
                    hasError = true
                }
            }
        }

        // Nothing is written to the store unless the URL and PIN checks all passed.
        if (hasError) return

        val previousUrl = settingsStore.baseUrl()
        settingsStore.saveBaseUrl(urlInput)
        // Change is judged by comparing what the store returns before and after saving, not the
        // raw input, so input that the store turns into the same saved URL triggers no refresh.
        val newUrl = settingsStore.baseUrl() // versi ter-normalisasi

        val urlChanged = newUrl != previousUrl
        if (pinInput.isNotEmpty()) {
            settingsStore.savePin(pinInput)
        }

        // Jadikan URL baru berlaku untuk request berikutnya.
        if (urlChanged && PlayerApiHolder.isInitialized) {
            // Refresh happens only when the holder is already initialized.
            PlayerApiHolder.refresh()
        }

        // PIN fields are cleared after saving so the entered PIN does not stay in UI state.
        _uiState.update {
            it.copy(
                baseUrlField = newUrl, // tampilkan URL ter-normalisasi
                activeBaseUrl = newUrl,
                pinField = "",
                pinConfirmField = "",
                baseUrlError = null,
                pinError = null,
                justSaved = true,
            )
        }
    }

    /** Buka dialog konfirmasi sebelum re-pair. */
    fun requestRepair() {
        _uiState.update { it.copy(showRepairConfirm = true) }
    }

    fun cancelRepair() {
        _uiState.update { it.copy(showRepairConfirm = false) }
    }

    /** Konfirmasi repair: bersihkan pairing (+ rantai sync), lalu arahkan ke pairing. */
    fun confirmRepair() {
        // Sync work is cancelled before pairing data is cleared, then the dialog closes and the
        // navigation flag is raised.
        WorkManagerModule.cancelSync(appContext)
        pairingStore.clear()
        _uiState.update { it.copy(showRepairConfirm = false) }
        _navigateToPairing.value = true
    }

    fun onNavigateToPairingHandled() {
        // Resets the flag so a collector that resubscribes does not navigate again.
        _navigateToPairing.value = false
    }

    /** Permintaan keluar dari mode kios. */
    private val _exitKioskRequested = MutableStateFlow(false)
    val exitKioskRequested: StateFlow<Boolean> = _exitKioskRequested.asStateFlow()

    fun requestExitKiosk() {
        _exitKioskRequested.value = true
    }

    fun onExitKioskHandled() {
        // Resets the kiosk-exit signal after the screen has acted on it.
        _exitKioskRequested.value = false
    }

    fun onSaveSuccessConsumed() {
        // Clears the success indicator once the screen has shown it.
        _uiState.update { it.copy(justSaved = false) }
    }
}
