package id.motions.player.data.network

import id.motions.player.data.network.dto.FullSyncData

/**
 * Result of a sync call; Unauthorized is kept separate from NetworkError so callers can react to
 * revoked access.
 */
sealed class SyncResult {
    /** Sync berhasil dan ada data baru */
    data class Success(val data: FullSyncData) : SyncResult()

    /** Tidak ada perubahan */
    data object Unchanged : SyncResult()

    /** Player tidak diotorisasi */
    data object Unauthorized : SyncResult()

    /** Tidak bisa konek ke server */
    data class NetworkError(val message: String) : SyncResult()

    /** Response dari server tidak bisa di-parse */
    data class ParseError(val message: String) : SyncResult()
}
