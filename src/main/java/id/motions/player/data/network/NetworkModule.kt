package id.motions.player.data.network

import id.motions.player.data.store.PairingStore
import id.motions.player.data.store.SettingsStore

import java.util.concurrent.TimeUnit

import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the API client and the asset download client. Both attach the device token only to the
 * host of the current base URL.
 */
object NetworkModule {

    private val json = Json { ignoreUnknownKeys = true }

    /** The base URL is read once here; PlayerApiHolder.refresh builds a new API after it changes. */
    fun createPlayerApi(pairingStore: PairingStore, settingsStore: SettingsStore): PlayerApi {
        // Retrofit resolves relative paths against a base URL that ends with a slash.
        val baseUrl = settingsStore.baseUrl().trimEnd('/') + "/"
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(buildClient(pairingStore, settingsStore))
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(PlayerApi::class.java)
    }

    fun buildAssetOkHttpClient(pairingStore: PairingStore, settingsStore: SettingsStore): OkHttpClient =
        buildClient(pairingStore, settingsStore)

    private fun buildClient(pairingStore: PairingStore, settingsStore: SettingsStore): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(AuthInterceptor(pairingStore) { settingsStore.baseUrl() })
            .build()
}
