/*
 * sync chooses a full or a delta request depending on whether the DAO holds a stored row. Both
 * requests pass through call, which turns I/O and parse failures, 401 and other non-2xx codes into
 * SyncResult values before the body is handled. A successful body is upserted together with the
 * server's synced_at, and the next delta sends that value as its starting point. A delta reply
 * flagged needsResync falls back to one full sync.
 */
package id.motions.player.data.network

import id.motions.player.data.local.dao.MosqueConfigDao
import id.motions.player.data.local.entity.MosqueConfigEntity
import id.motions.player.data.local.mapper.toEntity
import id.motions.player.data.network.dto.FullSyncData
import id.motions.player.data.store.PairingStore

import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.SerializationException

import retrofit2.Response

/**
 * Syncs the mosque's data from the server into Room: a full sync while nothing is stored, else a
 * delta sync since the stored synced_at.
 */
class DisplayRepository(
    private val apiProvider: () -> PlayerApi,
    private val pairingStore: PairingStore,
    private val configDao: MosqueConfigDao,
) {
    /**
     * Emits null until the first successful sync stores a row.
     */
    fun observeConfig(): Flow<MosqueConfigEntity?> = configDao.observe()

    suspend fun sync(): SyncResult {
        // The stored synced_at string is passed to the server unchanged.
        val stored = configDao.get() ?: return fullSync()
        return delta(stored.syncedAt)
    }

    /** Same as [sync]; the periodic worker's entry point. */
    suspend fun syncDelta(): SyncResult = sync()

    /**
     * apiProvider is invoked for each request, so every call uses the API the provider returns at
     * that moment.
     */
    private suspend fun fullSync(): SyncResult = call({ apiProvider().fullSync() }) { body ->
        store(body.data, body.syncedAt)
    }

    private suspend fun delta(since: String): SyncResult = call({ apiProvider().deltaSync(since) }) { body ->
        val data = body.data
        when {
            // Checked first: an unchanged reply leaves the stored row and its synced_at untouched,
            // so the next delta asks from the same point.
            body.unchanged -> SyncResult.Unchanged
            data == null -> SyncResult.ParseError("Respons sinkronisasi tanpa data.")
            // fullSync never calls delta, so this adds at most one extra request.
            data.needsResync -> fullSync()
            else -> store(data, body.syncedAt)
        }
    }

    private suspend fun store(data: FullSyncData, syncedAt: String): SyncResult {
        configDao.upsert(data.toEntity(syncedAt))
        return SyncResult.Success(data)
    }

    private suspend fun <T : Any> call(
        request: suspend () -> Response<T>,
        onBody: suspend (T) -> SyncResult,
    ): SyncResult {
        // Only these two exception types become results; any other exception propagates to the
        // caller of sync.
        val response = try {
            request()
        } catch (e: SerializationException) {
            return SyncResult.ParseError(e.message ?: "Respons tidak dapat dibaca.")
        } catch (e: IOException) {
            return SyncResult.NetworkError(e.message ?: "Tidak dapat terhubung ke server.")
        }
        return when {
            // Checked before isSuccessful, because 401 would otherwise be reported as a generic
            // server error.
            response.code() == 401 -> {
                // A refused token ends the pairing, so the next start shows the pairing screen.
                pairingStore.clear()
                SyncResult.Unauthorized
            }
            !response.isSuccessful -> SyncResult.NetworkError("Kesalahan server (${response.code()}).")
            else -> response.body()?.let { onBody(it) }
                ?: SyncResult.ParseError("Respons kosong dari server.")
        }
    }
}
