/*
 * Pairs this device with the server. It sends the entered code with the device's Android ID, and
 * on a 2xx reply saves the returned token and device id and name in the PairingStore. Every
 * outcome becomes a PairingResult. apiProvider is invoked on each call, so pairing uses whatever
 * PlayerApi it returns at that moment.
 */
package id.motions.player.data.network

import android.content.Context
import android.provider.Settings

import id.motions.player.data.network.dto.ApiErrorResponse
import id.motions.player.data.network.dto.PairRequest
import id.motions.player.data.network.dto.PairResponse
import id.motions.player.data.store.PairingStore

import java.io.IOException

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json

class PairingRepository(
    private val context: Context,
    private val apiProvider: () -> PlayerApi,
    private val store: PairingStore,
) {
    /**
     * Settings.Secure.getString returns null when the value is absent. With this fallback, every
     * such device sends the same "unknown" ID.
     */
    private fun getAndroidId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "unknown"

    suspend fun pair(code: String, name: String? = null): PairingResult {
        val request = PairRequest(
            code = code,
            deviceId = getAndroidId(),
            name = name,
        )

        return try {
            val response = apiProvider().pair(request)
            when {
                response.isSuccessful -> {
                    // A 2xx with no body returns ApiError straight out of pair, before anything is
                    // written to the store.
                    val body = response.body()
                        ?: return PairingResult.ApiError("Respons kosong dari server.")

                    // Both writes finish before Success is returned, so the caller only sees
                    // Success once the token and device info are stored.
                    store.saveToken(body.data.token)
                    store.saveDeviceInfo(body.data.device.id, body.data.device.name)
                    PairingResult.Success(body.data.device.name)
                }

                // A 422 means the server rejected the code. The fixed fallback text is used when
                // the error body is blank or cannot be decoded as ApiErrorResponse.
                response.code() == 422 -> {
                    val errorBody = response.errorBody()?.string()
                    val message = if (!errorBody.isNullOrBlank()) {
                        try {
                            val parsed = errorBodyJson.decodeFromString(
                                ApiErrorResponse.serializer(),
                                errorBody,
                            )
                            parsed.firstErrorMessage()
                        } catch (_: Exception) {
                            "Kode pairing tidak valid atau kedaluwarsa."
                        }
                    } else {
                        "Kode pairing tidak valid atau kedaluwarsa."
                    }
                    PairingResult.ApiError(message)
                }

                else -> PairingResult.ApiError(
                    "Kesalahan server (${response.code()}). Coba lagi.",
                )
            }
        } catch (_: IOException) {
            PairingResult.NetworkError(
                "Tidak dapat terhubung ke server. Periksa jaringan dan coba lagi.",
            )
        } catch (e: CancellationException) {
            // A cancelled caller is not a failed pairing: the cancellation goes on up.
            throw e
        } catch (e: Exception) {
            // Any other exception, including one thrown by the store writes, becomes a
            // NetworkError. A null message is shown as "unknown".
            PairingResult.NetworkError("Kesalahan tidak terduga: ${e.message ?: "unknown"}")
        }
    }

    companion object {
        /**
         * Shared parser for 422 bodies. ignoreUnknownKeys lets the server add fields that
         * ApiErrorResponse does not declare.
         */
        private val errorBodyJson = Json { ignoreUnknownKeys = true; isLenient = true }
    }
}
