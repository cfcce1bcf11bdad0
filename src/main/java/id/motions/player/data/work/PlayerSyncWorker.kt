package id.motions.player.data.work

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import id.motions.player.data.asset.AssetRepository
import id.motions.player.data.local.DatabaseModule
import id.motions.player.data.local.mapper.toFullSyncData
import id.motions.player.data.network.DisplayRepository
import id.motions.player.data.network.NetworkModule
import id.motions.player.data.network.PlayerApi
import id.motions.player.data.network.PlayerApiHolder
import id.motions.player.data.network.SyncResult
import id.motions.player.data.store.PairingStore
import id.motions.player.data.store.SettingsStore

import kotlinx.coroutines.flow.firstOrNull

/**
 * Periodic background worker that:
 * 1. Runs a delta sync through DisplayRepository
 * 2. On network errors → asks WorkManager to retry
 * 3. On success or no change → calls AssetRepository.prefetch() to warm the cache
 * 4. Runs cache eviction if needed
 */
class PlayerSyncWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Stores and repositories are rebuilt on every run because WorkManager constructs this worker
     * on its own, outside the app's normal setup.
     */
    override suspend fun doWork(): Result {
        val pairingStore  = PairingStore(appContext)
        // An unpaired device reports success rather than retry, so the periodic schedule stays
        // alive without backoff until pairing happens.
        if (!pairingStore.isPaired()) return Result.success() // Not paired – skip

        val settingsStore = SettingsStore(appContext)

        // A shared API instance is reused when the app process already built one; otherwise a
        // client is created once here and the lambda hands back that same instance.
        val apiFactory: () -> PlayerApi = if (PlayerApiHolder.isInitialized) {
            { PlayerApiHolder.api }
        } else {
            val api = NetworkModule.createPlayerApi(pairingStore, settingsStore);
            { api }
        }

        val db          = DatabaseModule.db
        val displayRepo = DisplayRepository(apiFactory, pairingStore, db.mosqueConfigDao())
        val assetRepo   = AssetRepository(
            appContext,
            db.assetCacheDao(),
            NetworkModule.buildAssetOkHttpClient(pairingStore, settingsStore),
        )

        // Only network errors trigger a retry; auth and parse failures finish as success, since
        // retrying would fail the same way until the next period.
        return when (val syncResult = displayRepo.syncDelta()) {
            is SyncResult.NetworkError -> Result.retry()
            is SyncResult.Unauthorized -> Result.success() // Don't retry auth failures
            is SyncResult.ParseError   -> {
                System.err.println("[PlayerSyncWorker] ParseError: ${syncResult.message}")
                Result.success()
            }
            is SyncResult.Success, SyncResult.Unchanged -> {
                // Fetch latest config from DB to get asset list for prefetch
                runAssetMaintenance(displayRepo, assetRepo)
                Result.success()
            }
        }
    }

    /**
     * Runs only after a sync that left the stored config current, so prefetch works from the
     * latest asset list.
     */
    private suspend fun runAssetMaintenance(
        displayRepo: DisplayRepository,
        assetRepo: AssetRepository,
    ) {
        // Read the current config from Room to get asset list
        val config = displayRepo.observeConfig().firstOrNull() ?: return
        // With no stored config yet, the early return skips both prefetch and eviction.
        val fullConfig = config.toFullSyncData()
        // Prefetch all assets
        assetRepo.prefetch(fullConfig.assets)
        // Evict cached entries if needed
        assetRepo.evictIfNeeded()
    }
}
