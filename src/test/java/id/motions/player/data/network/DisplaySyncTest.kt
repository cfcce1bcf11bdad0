/*
 * Drives DisplayRepository and DisplayViewModel against MockWebServer, with the config stored in
 * Room. The first sync is a full sync. Later ones are deltas that pass the stored synced_at, and a
 * delta flagged needs_resync leads to another full sync. Each test queues its responses in request
 * order. The tests also check that a 401 clears the pairing, that a network error shows only when
 * nothing is cached, and that an undecodable body is reported apart from server errors.
 */
package id.motions.player.data.network

import id.motions.player.TestSupport
import id.motions.player.TestSupport.json
import id.motions.player.awaitMain
import id.motions.player.data.local.PlayerDatabase
import id.motions.player.ui.display.DisplayUiState
import id.motions.player.ui.display.DisplayViewModel

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: full sync first, then delta since the last synced_at, kept in Room. */
@RunWith(RobolectricTestRunner::class)
class DisplaySyncTest {
    private val server = MockWebServer()
    private lateinit var db: PlayerDatabase
    private lateinit var repository: DisplayRepository

    @Before fun setUp() {
        db = TestSupport.freshState()
        server.start()
        TestSupport.pointAt(server)
        // The token is saved before any request, so every request carries "Bearer tok".
        TestSupport.app.pairingStore.saveToken("tok")
        // The API is passed as a lambda, so each call reads PlayerApiHolder.api as
        // TestSupport.pointAt left it.
        repository = DisplayRepository({ PlayerApiHolder.api }, TestSupport.app.pairingStore, db.mosqueConfigDao())
    }

    @After fun tearDown() = server.shutdown()

    /**
     * Returns null unless the state is Ready.
     */
    private fun readyState(vm: DisplayViewModel) = vm.uiState.value as? DisplayUiState.Ready

    @Test fun firstSyncIsFullThenDeltaSinceSyncedAt() {
        server.enqueue(json(TestSupport.fullSync(syncedAt = "2026-12-18T04:00:00Z")))
        // Building the view model starts the first sync on its own; the test makes no sync call.
        val vm = DisplayViewModel(repository)
        awaitMain { readyState(vm) != null }
        assertEquals("Masjid Al-Ikhlas", readyState(vm)!!.mosqueName)
        assertEquals(5, readyState(vm)!!.schedule.rows.size)
        val full = server.takeRequest()
        assertEquals("/api/v1/player/full-sync", full.path)
        assertEquals("Bearer tok", full.getHeader("Authorization"))

        // An unchanged reply keeps the stored data and only moves synced_at forward.
        server.enqueue(json("""{"unchanged":true,"synced_at":"2026-12-18T04:10:00Z"}"""))
        vm.retry()
        awaitMain { server.requestCount == 2 }
        val delta = server.takeRequest()
        // The since value is the full sync's synced_at, with its colons URL-encoded as %3A.
        assertEquals("/api/v1/player/sync?since=2026-12-18T04%3A00%3A00Z", delta.path)
        // The stale mark is republished by the display's one-second tick, as DisplayHost drives it.
        awaitMain { vm.tick(); !readyState(vm)!!.isStale }
        // The mosque name still comes from the stored full sync.
        assertEquals("Masjid Al-Ikhlas", readyState(vm)!!.mosqueName)
    }

    @Test fun needsResyncLeadsToFullSync() = runBlocking {
        server.enqueue(json(TestSupport.fullSync()))
        assertTrue(repository.sync() is SyncResult.Success)
        // The delta's data carries needs_resync, which makes syncDelta go on to a full sync.
        val resync = TestSupport.syncData(extra = ""","needs_resync":true""")
        server.enqueue(json("""{"data":$resync,"synced_at":"2026-12-18T05:00:00Z"}"""))
        server.enqueue(json(TestSupport.fullSync(TestSupport.syncData(name = "Masjid Baru"), "2026-12-18T05:00:01Z")))
        assertTrue(repository.syncDelta() is SyncResult.Success)
        // Dropping the query string leaves only the endpoint paths to compare.
        val paths = List(3) { server.takeRequest().path!!.substringBefore('?') }
        assertEquals(listOf("/api/v1/player/full-sync", "/api/v1/player/sync", "/api/v1/player/full-sync"), paths)
        // The stored config holds the second full sync's name and synced_at, not the delta's.
        assertEquals("Masjid Baru", db.mosqueConfigDao().get()!!.mosqueName)
        assertEquals("2026-12-18T05:00:01Z", db.mosqueConfigDao().get()!!.syncedAt)
    }

    @Test fun refusedTokenClearsPairingAndFlagsUnauthorized() {
        server.enqueue(json("""{"message":"Unauthenticated."}""", 401))
        val vm = DisplayViewModel(repository)
        awaitMain { vm.unauthorized.value }
        // A 401 shows the re-pair message, flagged isUnauthorized, and the pairing is cleared.
        assertEquals(DisplayUiState.Error("Sesi berakhir. Silakan pasangkan ulang perangkat.", isUnauthorized = true), vm.uiState.value)
        assertFalse(TestSupport.app.pairingStore.isPaired())
    }

    @Test fun networkErrorShowsErrorOnlyWithoutCache() {
        server.enqueue(json("{}", 503))
        val vm = DisplayViewModel(repository)
        // With nothing cached, a 503 becomes a visible Error that is not flagged unauthorized.
        awaitMain { vm.uiState.value is DisplayUiState.Error }
        assertFalse((vm.uiState.value as DisplayUiState.Error).isUnauthorized)

        server.enqueue(json(TestSupport.fullSync()))
        vm.retry()
        awaitMain { readyState(vm) != null }
        server.enqueue(json("{}", 503))
        vm.retry()
        awaitMain { server.requestCount == 3 }
        // After the third request this waits another 500 ms, so a late switch to Error would still
        // be caught.
        val until = System.currentTimeMillis() + 500
        awaitMain { System.currentTimeMillis() > until }
        // Once data is cached, a failed sync keeps the Ready screen.
        assertEquals("Masjid Al-Ikhlas", readyState(vm)?.mosqueName)
    }

    @Test fun undecodableBodyIsAParseError() = runBlocking {
        // mosque is a string where an object is expected, so decoding fails and the result is
        // ParseError rather than NetworkError.
        server.enqueue(json("""{"data":{"mosque":"not an object"}}"""))
        assertTrue(repository.sync() is SyncResult.ParseError)
        server.enqueue(json("""{"message":"Server Error"}""", 500))
        // A 500 with a JSON message becomes a NetworkError that names the status code.
        assertEquals(SyncResult.NetworkError("Kesalahan server (500)."), repository.sync())
    }
}
