/*
 * Each start command promotes the service to the foreground with a low-importance ongoing
 * notification, schedules the periodic sync through WorkManagerModule, and starts a heartbeat loop
 * on an IO coroutine scope if none is running. The loop calls the API once right away and then
 * after each 60-second delay. heartbeatJob guards the loop so repeated start commands share it.
 * onDestroy cancels the scope, which ends the loop, and heartbeat failures are only logged.
 */
package id.motions.player.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat

import id.motions.player.R
import id.motions.player.data.network.PlayerApiHolder
import id.motions.player.data.work.WorkManagerModule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Foreground service that runs while the device is paired: it keeps the periodic sync scheduled
 * and sends a heartbeat to the server at a fixed interval.
 */
class PlayerService : Service() {

    /**
     * Belongs to this service instance; it is cancelled in onDestroy, and nothing can be launched
     * on it after that.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Non-null while the loop exists; onStartCommand checks it so a second start command does not
     * add a second loop.
     */
    private var heartbeatJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must reach the foreground at once.
        startInForeground()
        // Runs on every start command, not only the first.
        WorkManagerModule.schedulePeriodicSync(applicationContext)
        if (heartbeatJob == null) {
            heartbeatJob = scope.launch {
                // The delay is measured after each call returns, so heartbeats are 60 seconds plus
                // the call's own duration apart; cancelling the scope ends the loop at the next
                // suspension point.
                while (isActive) {
                    sendHeartbeat()
                    delay(HEARTBEAT_INTERVAL_MS)
                }
            }
        }
        // START_STICKY lets the system recreate the service after killing it, and the new instance
        // starts its own loop in onStartCommand.
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        heartbeatJob = null
        super.onDestroy()
    }

    /**
     * A refused response and a thrown exception are both only logged; the loop carries on to the
     * next interval either way.
     */
    private suspend fun sendHeartbeat() {
        try {
            val response = PlayerApiHolder.api.heartbeat()
            if (!response.isSuccessful) Log.w(TAG, "Heartbeat ditolak: HTTP ${response.code()}")
        } catch (e: Exception) {
            Log.w(TAG, "Heartbeat gagal: ${e.message}")
        }
    }

    private fun startInForeground() {
        val manager = NotificationManagerCompat.from(this)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Motions Player")
                .build(),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Motions Player")
            .setContentText("Display masjid aktif")
            .setOngoing(true)
            .build()
        // The type passed here must be one declared for this service in the manifest.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    companion object {
        private const val TAG = "PlayerService"
        private const val CHANNEL_ID = "motions_player_service"
        private const val NOTIFICATION_ID = 1001
        private const val HEARTBEAT_INTERVAL_MS = 60_000L

        /**
         * An explicit intent for this service; the caller chooses how to start it.
         */
        fun buildStartIntent(context: Context): Intent = Intent(context, PlayerService::class.java)
    }
}
