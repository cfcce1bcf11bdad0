/*
 * Schedules and cancels the periodic player sync under one unique work name: schedulePeriodicSync
 * enqueues a 15-minute request that runs only while connected and, when the worker returns retry,
 * backs off exponentially from 30 seconds.
 */
package id.motions.player.data.work

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

/**
 * Helper to (re-)schedule the periodic player sync worker.
 */
object WorkManagerModule {

    /**
     * Both methods key on this name; cancelSync finds the work only through it.
     */
    private const val SYNC_WORK_NAME = "motions_player_periodic_sync"

    fun schedulePeriodicSync(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = PeriodicWorkRequest.Builder(PlayerSyncWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setBackoffCriteria(
                backoffPolicy  = BackoffPolicy.EXPONENTIAL,
                backoffDelay   = 30,
                timeUnit       = TimeUnit.SECONDS,
            )
            .build()

        // KEEP leaves an already enqueued request in place, so repeated calls do not restart the
        // schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            SYNC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest,
        )
    }

    fun cancelSync(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(SYNC_WORK_NAME)
    }
}
