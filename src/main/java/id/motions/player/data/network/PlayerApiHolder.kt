package id.motions.player.data.network

import id.motions.player.data.store.PairingStore
import id.motions.player.data.store.SettingsStore

/**
 * Singleton pemegang PlayerApi beserta stores yang dipakai untuk membuatnya.
 * Harus diinisialisasi lewat [init] sebelum [api] dipakai.
 */
object PlayerApiHolder {

    /**
     * Holder bersifat immutable. [refresh] membentuk holder BARU (copy)
     * lalu di-assign ke [holder].
     */
    private data class Holder(
        val api: PlayerApi,
        val pairingStore: PairingStore,
        val settingsStore: SettingsStore,
    )

    /**
     * Volatile lets the api getter read the latest holder without locking; writes happen only
     * inside synchronized init and refresh.
     */
    @Volatile
    private var holder: Holder? = null

    val isInitialized: Boolean
        get() = holder != null

    @Synchronized
    fun init(pairingStore: PairingStore, settingsStore: SettingsStore) {
        // Calling init again replaces the holder, including its stores.
        holder = Holder(
            api = NetworkModule.createPlayerApi(pairingStore, settingsStore),
            pairingStore = pairingStore,
            settingsStore = settingsStore,
        )
    }

    /** Selalu baca api terkini dari holder (hasil [refresh] terakhir, kalau ada). Error kalau belum [init]. */
    val api: PlayerApi
        get() = holder?.api ?: error("PlayerApiHolder belum diinisialisasi — panggil init() di Application.onCreate")

    /**
     * Bangun ulang PlayerApi dari stores yang SAMA dengan hasil [init].
     * Tidak melakukan apa-apa kalau belum [init].
     */
    @Synchronized
    fun refresh() {
        // Reading holder once into a local value keeps the copy consistent even if holder changes
        // afterwards.
        val current = holder ?: return
        // Only api is rebuilt; pairingStore and settingsStore stay the same instances passed to
        // init.
        holder = current.copy(
            api = NetworkModule.createPlayerApi(current.pairingStore, current.settingsStore),
        )
    }
}
