/*
 * Checks PlayerSyncWorker by running its doWork directly, and PlayerService through Robolectric.
 * The worker is expected to store the synced config and then download the listed assets, so its
 * responses are queued as the sync first and the asset second. The service must enter the
 * foreground, enqueue the unique periodic sync work and post a heartbeat carrying the token. A
 * token saved in setUp is sent with every request.
 */
package id.motions.player.data.work

import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder

import id.motions.player.TestSupport
import id.motions.player.TestSupport.json
import id.motions.player.core.PlayerService

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 8 (and 7's prefetch): the periodic sync worker and the foreground player service. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val server = MockWebServer()
    /**
     * The fresh database is made when the instance is created, before setUp saves the token.
     */
    private val db = TestSupport.freshState()

    @Before fun setUp() {
        server.start()
        TestSupport.pointAt(server)
        TestSupport.app.pairingStore.saveToken("tok")
    }

    @After fun tearDown() = server.shutdown()

    private fun runWorker(): ListenableWorker.Result = runBlocking {
        // doWork runs directly inside runBlocking, without WorkManager scheduling the worker.
        TestListenableWorkerBuilder<PlayerSyncWorker>(TestSupport.app).build().doWork()
    }

    @Test fun workerStoresTheConfigAndPrefetchesItsAssets() {
        val logo = server.url("/media/logo.png").toString()
        // The sync data lists one image asset that points at this server.
        val data = TestSupport.syncData(extra = ""","assets":[{"id":3,"category":"image","url":"$logo"}]""")
        server.enqueue(json(TestSupport.fullSync(data)))
        // The second queued response is the asset's body.
        server.enqueue(MockResponse().setBody("LOGO"))
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals("Masjid Al-Ikhlas", runBlocking { db.mosqueConfigDao().get() }?.mosqueName)
        assertEquals("LOGO", runBlocking { db.assetCacheDao().getByUrl(logo) }?.localPath?.let { java.io.File(it).readText() })
        // The first request is the full sync. The second is the asset download, which also carries
        // the token.
        server.takeRequest()
        assertEquals("Bearer tok", server.takeRequest().getHeader("Authorization"))
    }

    @Test fun workerAsksForRetryOnNetworkError() {
        // With the server down the sync cannot connect, and the worker asks to be retried rather
        // than failing.
        server.shutdown()
        assertEquals(ListenableWorker.Result.retry(), runWorker())
    }

    @Test fun serviceRunsInForegroundSchedulesSyncAndSendsHeartbeat() {
        // Queues an empty 204 reply for the heartbeat.
        server.enqueue(MockResponse().setResponseCode(204))
        val controller = Robolectric.buildService(PlayerService::class.java, PlayerService.buildStartIntent(TestSupport.app))
        // Creates the service and delivers one start command with flags 0 and startId 1.
        val service = controller.create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val work = WorkManager.getInstance(TestSupport.app)
            .getWorkInfosForUniqueWork("motions_player_periodic_sync").get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })
        // The heartbeat may be sent after startCommand returns, so this waits up to 5 s. !! fails
        // the test if none arrives.
        val heartbeat = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST /api/v1/player/heartbeat", "${heartbeat.method} ${heartbeat.path}")
        assertEquals("Bearer tok", heartbeat.getHeader("Authorization"))
        // Destroys the service so it stops before the server shuts down.
        controller.destroy()
    }
}
