package id.motions.player.data.network

/**
 * Hasil proses pairing.
 *
 * Dibedakan antara error jaringan dan error yang dijawab oleh server.
 */
sealed class PairingResult {
    /** Pairing berhasil; berisi nama device dari server. */
    data class Success(val deviceName: String) : PairingResult()

    /** Server menjawab dengan error: kode pairing ditolak (HTTP 422), kesalahan server, atau respons kosong. */
    data class ApiError(val message: String) : PairingResult()

    /** Gagal menjangkau server, atau terjadi kesalahan tak terduga. */
    data class NetworkError(val message: String) : PairingResult()
}
